/*
 * Wizard page fragment for entering the phone's name and number. onAttach takes the hosting
 * activity as PageCallbacks. onCreate fetches the PhoneWizardPage by key and picks starting values
 * from saved state or shared preferences. onResume writes those values into the text fields and
 * the page data, and the watchers added in onViewCreated keep the page data in step as the user
 * types. onAttach must run before onCreate, because onCreate uses callbacks.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import se.evvitor.sttmobile.R;

public final class PhoneSettingsFragment extends Fragment {
	
	private static final String ARG_KEY = "key";
	
    /**
     * Null between onDetach and the next onAttach; the watchers check for this.
     */
    PageCallbacks callbacks;
    
    /**
     * Current values, shared with the watchers and saved in onSaveInstanceState so that they
     * survive recreation such as rotation.
     */
    String phoneName;
    String phoneNumber;

    private static final String KEY_PHONE_NAME = "phoneName"; 
    private static final String KEY_PHONE_NUMBER = "phoneNumber"; 
 
    PhoneWizardPage page;
    private TextView phoneNameView;
    private TextView phoneNumberView;
    private SharedPreferences preferences;

    private String pageKey;
 
    /**
     * The key kept in the arguments bundle survives recreation and is read back in onCreate to
     * find the page.
     */
    public static PhoneSettingsFragment newInstance(String key) {
        Bundle bundle = new Bundle();
        bundle.putString(ARG_KEY, key);
        PhoneSettingsFragment phoneFragment = new PhoneSettingsFragment();
        phoneFragment.setArguments(bundle);
        return phoneFragment;
    }
 
	//save values, restore values if switch orientation!
    @Override
    public final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("phoneNumber", phoneNumber);
        outState.putString("phoneName", phoneName);
	}
 
    @Override
    public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		long timeStart = SystemClock.uptimeMillis();
        this.pageKey = this.getArguments().getString(ARG_KEY);
		// Needs the callbacks set in onAttach; the cast throws if the page under this key is not a
		// PhoneWizardPage.
		this.page = (PhoneWizardPage)this.callbacks.getPage(this.pageKey);
        this.preferences = PreferenceManager.getDefaultSharedPreferences(this.getActivity());
		MessageLog.log("PhoneSettingsPageFragment time in onCreate = " + (SystemClock.uptimeMillis() - timeStart));
        String number, name;
        if (savedInstanceState != null) {
            number = savedInstanceState.getString(KEY_PHONE_NUMBER);
            name = savedInstanceState.getString(KEY_PHONE_NAME);
        } else {
            number = null;
            name = null;
        }
        
		// Saved state wins. Otherwise the stored setting_phone preference is used, trimmed, and it
		// is empty when no value is stored.
		if(TextUtils.isEmpty(number))
            this.phoneNumber = this.preferences.getString("setting_phone", "").trim();
		else
			phoneNumber = number;
		
		// Same order for the name, taken from phone_name and not trimmed.
		if(TextUtils.isEmpty(name))
			this.phoneName = this.preferences.getString("phone_name", "");
		else
			this.phoneName = name;
	}
   
   @Override
   public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_page_input_settings_phone, container, false);	
        ((TextView) view.findViewById(android.R.id.title)).setText(page.getKey());
        this.phoneNumberView = (TextView) view.findViewById(R.id.txtphone_number);
        this.phoneNameView = (TextView) view.findViewById(R.id.txtphone_name);
        return view;
   }
 
   @Override
   public final void onAttach(Activity activity) {
        super.onAttach(activity);
        
        if (!(activity instanceof PageCallbacks)) {
            throw new ClassCastException("Activity must implement PageFragmentCallbacks");
        }
        
        this.callbacks = (PageCallbacks) activity;
    }
  
    @Override
    public final void onDetach() {
        super.onDetach();
        this.callbacks = null;
    }
    
    @Override
    public final void onResume() {
        super.onResume();
        long timeStart = SystemClock.uptimeMillis();
        if(this.phoneNumberView != null) {
            // When no number is known, the SIM line number from TelephonyManager is tried first,
            // then whatever the page data already holds.
            if(TextUtils.isEmpty(this.phoneNumber)) {
                String number = ((TelephonyManager) getActivity().getSystemService(Context.TELEPHONY_SERVICE))
                        .getLine1Number();
                if(TextUtils.isEmpty(number)) {
                    // Falls back to the page's existing phonenumber entry, which may itself be
                    // null.
                    this.phoneNumberView.setText(page.getData().getString("phonenumber"));
                } else {
                    this.phoneNumberView.setText(number);
                    page.getData().putString("phonenumber", phoneNumber);
                    this.page.notifyOwner();
                }
            } else {
                this.phoneNumberView.setText(phoneNumber);
                page.getData().putString("phonenumber", phoneNumber);
                this.page.notifyOwner();
            }
        }
        if(this.phoneNameView != null) {
            if(TextUtils.isEmpty(this.phoneName)) {
                this.phoneNameView.setText(page.getData().getString("phoneName"));
            } else {
                this.phoneNameView.setText(phoneName);
                page.getData().putString("phoneName", phoneName);
                this.page.notifyOwner();
            }
        }
        MessageLog.log("PhoneSettingsPageFragment time in onResume = " + (SystemClock.uptimeMillis() - timeStart));
    }
    
    /**
     * The watchers are added once the view exists and before onResume fills the fields, so the
     * setText calls there also pass through the watchers.
     */
    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.phoneNumberView.addTextChangedListener(new PhoneNumberWatcher(this));
        this.phoneNameView.addTextChangedListener(new PhoneNameWatcher(this));
    }
    
    /**
     * When the menu becomes hidden, the soft keyboard is dismissed from this fragment's window.
     * The view check skips this before onCreateView has run.
     */
    @Override
    public final void setMenuVisibility(boolean menuVisible) {
        super.setMenuVisibility(menuVisible);
        if(this.phoneNumberView != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) this.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            if(!menuVisible) {
                inputMethodManager.hideSoftInputFromWindow(this.getView()
                    .getWindowToken(), 0);
            }
        }
    }
}
