/*
 * Wizard page where the user enters one or two server addresses and can check that they are
 * reachable. onAttach takes the activity as PageCallbacks. onCreate uses it to find this page's
 * ServerWizardPage and loads the addresses from saved state or shared preferences, and onResume
 * writes them into the fields and the page data. Listeners set in onViewCreated then keep the
 * fields, the page data and the serverOne and serverTwo fields in step, show or hide the second
 * address row, and start validation.
 */
package unnamed;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import se.evvitor.sttmobile.ApplicationState;
import se.evvitor.sttmobile.R;

public final class ServerSettingsFragment extends Fragment {

   /**
    * Set in onAttach and cleared in onDetach; the watchers check it for null before using it.
    */
   PageCallbacks callbacks;
   /**
    * The page data store shared with the watchers, which write the typed addresses into it.
    */
   ServerWizardPage preferences;
   private SharedPreferences prefs;
   SessionManager appState;
   ImageView serverOneStatus;
   ImageView serverTwoStatus;
   String serverOne;
   String serverTwo;
   TextView serverOneView;
   TextView serverTwoView;
   TextView serverTwoRow;
   TextView toggleLabel;
   private Button validateButton;
   private static final String TAG_ADD = "add";
   private static final String TAG_REMOVE = "remove";
   private static final String ARG_KEY = "key";
   private static final String KEY_SERVER_ONE = "serverone";
   private static final String KEY_SERVER_TWO = "servertwo";
   private String key;


   /**
    * The key is kept in the arguments, so it is still available when the system re-creates the
    * fragment.
    */
   public static ServerSettingsFragment newInstance(String pageKey) {
      Bundle arguments = new Bundle();
      arguments.putString("key", pageKey);
      ServerSettingsFragment fragment = new ServerSettingsFragment();
      fragment.setArguments(arguments);
      return fragment;
   }

   public final void onCreate(Bundle savedState) {
      super.onCreate(savedState);
      Bundle arguments = this.getArguments();
      this.key = arguments.getString("key");
      // Relies on onAttach, which the framework calls before onCreate, having already set
      // callbacks.
      this.preferences = (ServerWizardPage)this.callbacks.getPage(this.key);
      this.prefs = PreferenceManager.getDefaultSharedPreferences(this.getActivity());
      SessionManager session = ((ApplicationState)this.getActivity().getApplication()).appServices;
      this.appState = session;
      String savedServerTwo;
      String savedServerOne;
      if(savedState != null) {
         savedServerTwo = savedState.getString("servertwo");
         savedServerOne = savedState.getString("serverone");
      } else {
         savedServerTwo = null;
         savedServerOne = null;
      }

      // An empty saved value counts as absent, so it falls back to the trimmed stored preference,
      // which defaults to an empty string.
      if(TextUtils.isEmpty(savedServerTwo)) {
         this.serverTwo = this.prefs.getString("setting_dm80_2", "").trim();
      } else {
         this.serverTwo = savedServerTwo;
      }

      if(TextUtils.isEmpty(savedServerOne)) {
         this.serverOne = this.prefs.getString("setting_dm80_1", "").trim();
      } else {
         this.serverOne = savedServerOne;
      }
   }

   public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedState) {
      SystemClock.uptimeMillis();
      View view = inflater.inflate(R.layout.fragment_page_input_settings_server, container, false);
      ((TextView)view.findViewById(16908310)).setText(this.preferences.getKey());
      this.serverTwoRow = (TextView)view.findViewById(R.id.server_two_label);
      this.toggleLabel = (TextView)view.findViewById(R.id.server_toggle_label);
      this.serverOneView = (TextView)view.findViewById(R.id.txtserver_one);
      this.serverTwoView = (TextView)view.findViewById(R.id.txtserver_two);
      this.validateButton = (Button)view.findViewById(R.id.server_validate_button);
      this.serverOneStatus = (ImageView)view.findViewById(R.id.server_one_status);
      this.serverTwoStatus = (ImageView)view.findViewById(R.id.server_two_status);
      return view;
   }

   /**
    * Throws ClassCastException at once when the host activity does not implement PageCallbacks.
    */
   public final void onAttach(Activity activity) {
      super.onAttach(activity);
      if(!(activity instanceof PageCallbacks)) {
         throw new ClassCastException("Activity must implement PageFragmentCallbacks");
      } else {
         this.callbacks = (PageCallbacks)activity;
      }
   }

   public final void onDetach() {
      super.onDetach();
      this.callbacks = null;
   }

   public final void onResume() {
      super.onResume();
      SystemClock.uptimeMillis();

      String storedServer;
      // When no second address is known, the value from the page data is used if one is present.
      if(TextUtils.isEmpty(this.serverTwo)) {
         storedServer = this.preferences.getData().getString("secserver");
         if(storedServer != null) {
            this.serverTwoView.setText(storedServer);
            this.serverTwo = storedServer;
         }
      }

      // The page data value is shown only when serverOne is empty; otherwise serverOne is shown
      // and copied into the page data. The watchers were added in onViewCreated, so each setText
      // call here also runs them.
      if(TextUtils.isEmpty(this.serverOne)) {
         storedServer = this.preferences.getData().getString("server");
         this.serverOneView.setText(storedServer);
      } else {
         this.serverOneView.setText(this.serverOne);
         this.preferences.getData().putString("server", this.serverOne);
         this.preferences.notifyOwner();
      }

      // The toggle's tag, "add" or "remove", tells ServerTwoToggleListener which action the next
      // click performs.
      if(TextUtils.isEmpty(this.serverTwo)) {
         if(this.toggleLabel != null && this.getActivity() != null) {
            this.toggleLabel.setText(this.getActivity().getString(R.string.server_add_secondary));
            this.toggleLabel.setTag("add");
         }

         this.serverTwoView.setText(this.preferences.getData().getString("secserver"));
      } else {
         if(this.toggleLabel != null && this.getActivity() != null) {
            this.toggleLabel.setText(this.getActivity().getString(R.string.server_remove_secondary));
            this.toggleLabel.setTag("remove");
         }

         this.serverTwoView.setText(this.serverTwo);
         // A known second address makes its label and field visible; the other branch does not
         // change their visibility here.
         this.serverTwoRow.setVisibility(View.VISIBLE);
         this.serverTwoView.setVisibility(View.VISIBLE);
         this.preferences.getData().putString("secserver", this.serverTwo);
         this.preferences.notifyOwner();
      }
   }

   /**
    * Saves the current addresses so that onCreate can restore them ahead of the preference values.
    */
   public final void onSaveInstanceState(Bundle outState) {
      super.onSaveInstanceState(outState);
      outState.putString("serverone", this.serverOne);
      outState.putString("servertwo", this.serverTwo);
   }

   public final void onViewCreated(View view, Bundle savedState) {
      super.onViewCreated(view, savedState);
      this.toggleLabel.setOnClickListener(new ServerTwoToggleListener(this));
      this.validateButton.setOnClickListener(new ValidateClickListener(this));
      this.serverOneView.addTextChangedListener(new ServerOneWatcher(this));
      this.serverTwoView.addTextChangedListener(new ServerTwoWatcher(this));
   }

   /**
    * serverOneView is null until onCreateView runs, which keeps this method from touching the view
    * too early; when the page becomes hidden, the soft keyboard is closed.
    */
   public final void setMenuVisibility(boolean visible) {
      super.setMenuVisibility(visible);
      if(this.serverOneView != null) {
         InputMethodManager inputManager = (InputMethodManager)this.getActivity().getSystemService("input_method");
         if(!visible) {
            inputManager.hideSoftInputFromWindow(this.getView().getWindowToken(), 0);
         }
      }

   }

}
