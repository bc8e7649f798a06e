package unnamed;

import android.app.AlertDialog;

import se.evvitor.sttmobile.activity.LockHomeActivity;

/**
 * UI-thread failure step. It logs the failed operation, then replaces the progress dialog with an
 * error dialog.
 */
final class UpgradeFailureRunnable
  implements Runnable
{
  private UpgradeLockCallback callback;
  
  UpgradeFailureRunnable(UpgradeLockCallback paramUpgradeLockCallback)
  {
    this.callback = paramUpgradeLockCallback;
  }
  
  @Override
  public final void run()
  {
    LockHomeActivity.getSelectedConsumer(this.callback.activity).operationTime = AppIcon.currentTimeLabel();
    LockHomeActivity.getSelectedConsumer(this.callback.activity).lockOperation = this.callback.activity.getString(2131165545);
    LockHomeActivity.requestAddLogEntry(this.callback.activity, LockHomeActivity.getSelectedConsumer(this.callback.activity));
    // The error dialog is built only if the progress dialog is still showing. If it was already
    // closed, no error is shown.
    if (this.callback.progressDialog.isShowing()) {
      // Any exception in dismissing or building the dialog skips the rest silently.
      try
      {
        this.callback.progressDialog.dismiss();
        UpgradeLockCallback localUpgradeLockCallback = this.callback;
        AlertDialog localAlertDialog = new AlertDialog.Builder(localUpgradeLockCallback.activity).create();
        localAlertDialog.setTitle(localUpgradeLockCallback.activity.getText(2131165567));
        localAlertDialog.setMessage(localUpgradeLockCallback.activity.getText(2131165401));
        localAlertDialog.setButton(localUpgradeLockCallback.activity.getText(2131165291), new ErrorDialogOkListener3(localUpgradeLockCallback));
        localAlertDialog.show();
      }
      catch (Exception localException) {}
    }
  }
}
