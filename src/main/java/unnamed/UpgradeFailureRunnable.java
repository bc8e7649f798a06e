/*
 * Runs on the UI thread after a failed lock operation. It stamps the selected consumer with the
 * current time label and the unlock-failed text, then adds a log entry. If the progress dialog is
 * still showing, it replaces that dialog with an error alert whose OK button goes to the
 * unlock-failed listener.
 */
package unnamed;

import android.app.AlertDialog;

import se.evvitor.sttmobile.activity.LockHomeActivity;
import se.evvitor.sttmobile.R;

final class UpgradeFailureRunnable
  implements Runnable
{
  private UpgradeLockCallback callback;
  
  UpgradeFailureRunnable(UpgradeLockCallback callback)
  {
    this.callback = callback;
  }
  
  @Override
  public final void run()
  {
    LockHomeActivity.getSelectedConsumer(this.callback.activity).operationTime = AppIcon.currentTimeLabel();
    LockHomeActivity.getSelectedConsumer(this.callback.activity).lockOperation = this.callback.activity.getString(R.string.log_unlock_failed);
    LockHomeActivity.requestAddLogEntry(this.callback.activity, LockHomeActivity.getSelectedConsumer(this.callback.activity));
    // If the progress dialog is already closed, no alert appears. Exceptions while building or
    // showing the alert are ignored, and the log entry stays in place.
    if (this.callback.progressDialog.isShowing()) {
      try
      {
        this.callback.progressDialog.dismiss();
        AlertDialog dialog = new AlertDialog.Builder(this.callback.activity).create();
        dialog.setTitle(this.callback.activity.getText(R.string.error));
        dialog.setMessage(this.callback.activity.getText(R.string.lock_failure_text));
        dialog.setButton(this.callback.activity.getText(R.string.button_label_OK), new LockHomeUnlockFailedOkListener(this.callback));
        dialog.show();
      }
      catch (Exception e) {}
    }
  }
}
