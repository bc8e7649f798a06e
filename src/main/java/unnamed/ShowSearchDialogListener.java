/*
 * Ignores which view was clicked and always asks the lock home activity to show dialog 7.
 */
package unnamed;

import android.view.View;

import se.evvitor.sttmobile.activity.LockHomeActivity;

/**
 * Click listener that shows dialog 7.
 */
public final class ShowSearchDialogListener implements View.OnClickListener
{
   private LockHomeActivity activity;

   public ShowSearchDialogListener(LockHomeActivity activity)
   {
      this.activity = activity;
   }

   public final void onClick(View v)
   {
      activity.showDialog(7);
   }
}
