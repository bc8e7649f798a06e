/*
 * Wizard page fragment that looks up its StartWizardPage by a key passed in its arguments and
 * shows that key as a title. The host activity must implement PageCallbacks: onAttach stores it,
 * onCreate uses it to fetch the page, and onDetach drops it.
 */
package unnamed;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import se.evvitor.sttmobile.R;

public final class PageFragment extends Fragment {

    private static final String KEY_ARG = "key";
    private String key;
    private StartWizardPage page;

    // views
    private TextView textView;

    private PageCallbacks callbacks;

    /**
     * Factory method for this fragment class. Constructs a new fragment for the given page key.
     */
    public static PageFragment newInstance(final String key) {
        final Bundle args = new Bundle();
        args.putString(KEY_ARG, key);
        final PageFragment fragment = new PageFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        key = getArguments().getString(KEY_ARG);
        // Relies on onAttach having set callbacks, since attach comes before create in the
        // fragment lifecycle.
        page = (StartWizardPage) callbacks.getPage(key);
    }

    @Override
    public final View onCreateView(final LayoutInflater inflater, final ViewGroup container,
            final Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.fragment_page, container, false);
        ((TextView) rootView.findViewById(android.R.id.title)).setText(page.getKey());
        textView = (TextView) rootView.findViewById(R.id.page_text_view);
        // The body text is always the app name, not page content.
        textView.setText(getString(R.string.app_name));
        return rootView;
    }

    @Override
    public final void onAttach(final Activity activity) {
        super.onAttach(activity);
        // validate that the parent activity implements the callback interface
        if (!(activity instanceof PageCallbacks)) {
            throw new ClassCastException("Activity must implement PageFragmentCallbacks");
        }
        callbacks = (PageCallbacks) activity;
    }

    @Override
    public final void onDetach() {
        super.onDetach();
        // Released so the fragment does not keep a reference to the detached activity.
        callbacks = null;
    }
}
