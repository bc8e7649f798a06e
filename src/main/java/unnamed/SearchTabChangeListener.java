/*
 * Closes a visible search when the user switches tabs. It takes the same steps as the clear
 * button: empty the text, hide the field and the person image, and hide the keyboard.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TabHost;

import se.evvitor.sttmobile.activity.LockHomeActivity;

/**
 * Flikbytarens avlyssnare
 */
public final class SearchTabChangeListener implements TabHost.OnTabChangeListener
{
    private LockHomeActivity activity;
    
    public SearchTabChangeListener(LockHomeActivity activity)
    {
        this.activity = activity;
    }
    
    /**
     * The new tab's tag is ignored; any tab change closes a visible search.
     */
    public final void onTabChanged(String tag)
    {
        if (this.activity.searchEditText.isShown())
        {
            this.activity.searchEditText.setText("");
            this.activity.searchEditText.setVisibility(View.GONE);
            // The keyboard is hidden using the field's window token after the field is set to
            // GONE, the reverse of the clear button's order.
            LockHomeActivity.getPersonImage(this.activity).setVisibility(View.GONE);
            ((InputMethodManager) this.activity.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(this.activity.searchEditText.getWindowToken(),
                InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }
}
