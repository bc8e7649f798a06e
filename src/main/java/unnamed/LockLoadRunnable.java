/*
 * Loads the current user's consumer messages from lastUsedStorage into the activity's log entries,
 * then posts UpdateLockListTask to the UI thread to add them to the log list.
 */
package unnamed;

import se.evvitor.sttmobile.activity.LockHomeActivity;

public final class LockLoadRunnable implements Runnable
{
   final LockHomeActivity activity;

   public LockLoadRunnable(LockHomeActivity activity)
   {
      this.activity = activity;
   }

   public final void run()
   {
      LockHomeActivity.setLogEntries(activity, activity.lastUsedStorage.loadConsumerMessages(activity.getApp().getUser().name));
      activity.runOnUiThread(new UpdateLockListTask(this));
   }
}
