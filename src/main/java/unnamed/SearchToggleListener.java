/*
 * Toggles the search bar on the lock home screen. A visible search field is hidden along with its
 * person image, emptied, and the soft keyboard closed. Otherwise the users tab is selected if
 * needed, and the field and image are shown, focused, and the keyboard requested. isShown decides
 * the branch, so a field that is set visible but sits on a hidden tab counts as closed.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import se.evvitor.sttmobile.activity.LockHomeActivity;

/**
 * Hides the search field if it is visible, otherwise shows it on the users tab.
 */
public final class SearchToggleListener implements View.OnClickListener
{
   private LockHomeActivity activity;

   public SearchToggleListener(LockHomeActivity activity)
   {
      this.activity = activity;
   }

   public final void onClick(View arg0)
   {
      // if the search bar is open, close it
      if (activity.searchEditText.isShown())
      {
         activity.searchEditText.setVisibility(View.GONE);
         LockHomeActivity.getPersonImage(activity).setVisibility(View.GONE);
         // Clearing the text on close means a reopened search starts empty.
         activity.searchEditText.setText("");
         InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
         imm.hideSoftInputFromWindow(activity.searchEditText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
      }
      else
      {
         if (!activity.tabHost.getCurrentTabTag().equals("users"))
         {
            activity.tabHost.setCurrentTabByTag("users");
         }
         activity.searchEditText.setVisibility(View.VISIBLE);
         LockHomeActivity.getPersonImage(activity).setVisibility(View.VISIBLE);
         activity.searchEditText.requestFocus();
         InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
         imm.showSoftInput(activity.searchEditText, InputMethodManager.SHOW_IMPLICIT);
         activity.searchEditText.setFocusable(true);
         activity.searchEditText.setEnabled(true);
      }
   }
}
