package unnamed;

import se.evvitor.sttmobile.activity.LockHomeActivity;
import se.evvitor.sttmobile.R;

/**
 * UI-thread failure step of a lock operation: logs the failed operation and shows the dialog for
 * the status code.
 */
final class LockStatusFailedTask implements Runnable
{
   private LockStatusCallback callback;

   private int status;

   LockStatusFailedTask(LockStatusCallback callback, int status)
   {
      this.callback = callback;
      this.status = status;
   }

   public final void run()
   {
      if (callback.dialog != null && callback.dialog.isShowing())
      {
         callback.dialog.dismiss();
      }
      if (LockHomeActivity.getSelectedConsumer(callback.activity) != null)
      {
         LockHomeActivity.getSelectedConsumer(callback.activity).operationTime = AppIcon.currentTimeLabel();
         LockHomeActivity.getSelectedConsumer(callback.activity).lockOperation = callback.activity.getString(R.string.log_unlock_failed);
         LockHomeActivity.requestAddLogEntry(callback.activity, LockHomeActivity.getSelectedConsumer(callback.activity));
      }
      // The same status to dialog choice as the activity makes for the results of the lock chain.
      if (status == 6)
      {
         callback.activity.showDialog(27);
      }
      else if (status == 8)
      {
         callback.activity.showDialog(159);
      }
      else if (status == -1)
      {
         callback.activity.showDialog(157);
      }
      else if (status == 11)
      {
         callback.activity.showDialog(160);
      }
      else if (status > 0)
      {
         callback.activity.showDialog(158);
      }
      else
      {
         callback.activity.showDialog(20);
      }
   }
}
