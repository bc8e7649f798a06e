package unnamed;

import se.evvitor.sttmobile.activity.LockHomeActivity;
import se.jalrizo.mobile.lock.Lock;
import se.evvitor.sttmobile.R;

/**
 * Success step on the UI thread. It makes the lock current, logs the operation, then swaps the
 * wait dialog for the success result.
 */
final class LockHomeUpgradeSuccessRunnable
  implements Runnable
{
  private LockHomeFirmwareUpgradeCallback callback;
  private Lock lock;
  
  LockHomeUpgradeSuccessRunnable(LockHomeFirmwareUpgradeCallback callback, Lock lock)
  {
    this.callback = callback;
    this.lock = lock;
  }
  
  @Override
  public final void run()
  {
    // State and log are updated before the dialog work, so a dialog exception cannot skip them.
    LockHomeActivity.setSelectedLock(this.callback.activity, this.lock);
    LockHomeActivity.getSelectedConsumer(this.callback.activity).operationTime = AppIcon.currentTimeLabel();
    LockHomeActivity.getSelectedConsumer(this.callback.activity).lockOperation = this.callback.activity.getString(R.string.log_upgrade_succeeded);
    LockHomeActivity.requestAddLogEntry(this.callback.activity, LockHomeActivity.getSelectedConsumer(this.callback.activity));
    // Exceptions from dismissing or showing the dialogs are ignored.
    try
    {
      this.callback.waitDialog.dismiss();
      this.callback.resultDialog.setTitle(this.callback.activity.getText(R.string.info_title));
      this.callback.resultDialog.setMessage(this.callback.activity.getText(R.string.info_progress_done));
      this.callback.resultDialog.setButton(this.callback.activity.getText(R.string.button_label_OK), new LockHomeUpgradeSuccessOkListener(this));
      this.callback.resultDialog.show();
    }
    catch (Exception e) {}
  }
}
