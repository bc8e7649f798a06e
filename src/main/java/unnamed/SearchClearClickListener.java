/*
 * Closes the consumer search. If the search field is on screen, it clears the text, hides the
 * field, dismisses the soft keyboard and hides the person image; when the field is not shown, the
 * tap does nothing.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import se.evvitor.sttmobile.activity.LockHomeActivity;

/**
 * Sökfältets stäng-avlyssnare
 */
public final class SearchClearClickListener implements View.OnClickListener
{
    private LockHomeActivity activity;
    
    public SearchClearClickListener(LockHomeActivity activity)
    {
        this.activity = activity;
    }
    
    public final void onClick(View view)
    {
        if (this.activity.searchEditText.isShown())
        {
            // The text is cleared before the field is hidden, so any watcher registered on the
            // field sees the empty query.
            this.activity.searchEditText.setText("");
            this.activity.searchEditText.setVisibility(View.GONE);
            ((InputMethodManager) this.activity.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(this.activity.searchEditText.getWindowToken(),
                InputMethodManager.HIDE_NOT_ALWAYS);
            LockHomeActivity.getPersonImage(this.activity).setVisibility(View.GONE);
        }
    }
}
