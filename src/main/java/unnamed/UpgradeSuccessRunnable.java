/*
 * UI-thread follow-up to a successful operation. It logs an unlocked entry with the current time
 * label for the selected consumer and closes the progress dialog if it is still showing. When the
 * callback's lock recommends an upgrade, it selects the reported lock and shows dialog 26 while
 * the activity is active.
 */
package unnamed;

import se.evvitor.sttmobile.activity.LockHomeActivity;
import se.jalrizo.mobile.lock.Lock;
import se.evvitor.sttmobile.R;

final class UpgradeSuccessRunnable
  implements Runnable
{
  private UpgradeLockCallback callback;
  private Lock lock;
  
  UpgradeSuccessRunnable(UpgradeLockCallback callback, Lock lock)
  {
    this.callback = callback;
    this.lock = lock;
  }
  
  @Override
  public final void run()
  {
    LockHomeActivity.getSelectedConsumer(this.callback.activity).operationTime = AppIcon.currentTimeLabel();
    LockHomeActivity.getSelectedConsumer(this.callback.activity).lockOperation = this.callback.activity.getString(R.string.log_unlocked);
    LockHomeActivity.requestAddLogEntry(this.callback.activity, LockHomeActivity.getSelectedConsumer(this.callback.activity));
    if (this.callback.progressDialog.isShowing()) {
      try
      {
        this.callback.progressDialog.dismiss();
      }
      catch (Exception e) {}
    }
    // The recommendation is read from the lock the callback was built with, but the lock selected
    // is the one passed to onSuccess, and these can be different objects.
    if (this.callback.lock.isUpgradeRecommended())
    {
      LockHomeActivity.setSelectedLock(this.callback.activity, this.lock);
      if (this.callback.activity.isActive) {
        this.callback.activity.showDialog(26);
      }
    }
  }
}
