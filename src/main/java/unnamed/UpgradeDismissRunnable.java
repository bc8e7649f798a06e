/*
 * Closes the callback's upgrade dialog, then records an upgrade-failed entry with the current time
 * label in the selected consumer's log. The dismiss has its own try block, so the log entry is
 * still added if dismissing throws.
 */
package unnamed;

import se.evvitor.sttmobile.activity.LockHomeActivity;
import se.evvitor.sttmobile.R;

final class UpgradeDismissRunnable
  implements Runnable
{
  private LockHomeFirmwareUpgradeCallback callback;
  
  UpgradeDismissRunnable(LockHomeFirmwareUpgradeCallback callback)
  {
    this.callback = callback;
  }
  
  @Override
  public final void run()
  {
    try
    {
      this.callback.upgradeDialog.dismiss();
    }
    catch (Exception e) {}
    LockHomeActivity.getSelectedConsumer(this.callback.activity).operationTime = AppIcon.currentTimeLabel();
    LockHomeActivity.getSelectedConsumer(this.callback.activity).lockOperation = this.callback.activity.getString(R.string.log_upgrade_failed);
    LockHomeActivity.requestAddLogEntry(this.callback.activity, LockHomeActivity.getSelectedConsumer(this.callback.activity));
  }
}
