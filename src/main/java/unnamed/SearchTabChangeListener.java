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
    
    public final void onTabChanged(String tag)
    {
        if (this.activity.searchField.isShown())
        {
            this.activity.searchField.setText("");
            this.activity.searchField.setVisibility(View.GONE);
            LockHomeActivity.getLastLockImage(this.activity).setVisibility(View.GONE);
            ((InputMethodManager) this.activity.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(this.activity.searchField.getWindowToken(),
                InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }
}
