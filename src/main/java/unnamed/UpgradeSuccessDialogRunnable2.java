package unnamed;

import se.evvitor.sttmobile.activity.LockHomeActivity;
import se.jalrizo.mobile.lock.Lock;

/**
 * Success step on the UI thread. It makes the lock current, logs the operation, then swaps the
 * wait dialog for the success result.
 */
final class UpgradeSuccessDialogRunnable2
  implements Runnable
{
  private FirmwareUpgradeCallback2 callback;
  private Lock lock;
  
  UpgradeSuccessDialogRunnable2(FirmwareUpgradeCallback2 paramFirmwareUpgradeCallback2, Lock paramLock)
  {
    this.callback = paramFirmwareUpgradeCallback2;
    this.lock = paramLock;
  }
  
  @Override
  public final void run()
  {
    // State and log are updated before the dialog work, so a dialog exception cannot skip them.
    LockHomeActivity.setSelectedLock(this.callback.activity, this.lock);
    LockHomeActivity.getSelectedConsumer(this.callback.activity).operationTime = AppIcon.currentTimeLabel();
    LockHomeActivity.getSelectedConsumer(this.callback.activity).lockOperation = this.callback.activity.getString(2131165553);
    LockHomeActivity.requestAddLogEntry(this.callback.activity, LockHomeActivity.getSelectedConsumer(this.callback.activity));
    // Exceptions from dismissing or showing the dialogs are ignored.
    try
    {
      this.callback.waitDialog.dismiss();
      this.callback.resultDialog.setTitle(this.callback.activity.getText(2131165193));
      this.callback.resultDialog.setMessage(this.callback.activity.getText(2131165196));
      this.callback.resultDialog.setButton(this.callback.activity.getText(2131165291), new SuccessDialogOkListener2(this));
      this.callback.resultDialog.show();
    }
    catch (Exception localException) {}
  }
}
