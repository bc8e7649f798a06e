/*
 * Receives the result of a lock operation and hands the UI work to the UI thread. On success it
 * vibrates for 600 ms when a vibrator exists and posts UpgradeSuccessRunnable. On failure it
 * records the failing lock as selected and posts UpgradeFailureRunnable. Those runnables read this
 * class's package-visible final fields.
 */
package unnamed;

import android.app.AlertDialog;
import android.app.ProgressDialog;

import se.evvitor.sttmobile.activity.LockHomeActivity;
import se.jalrizo.mobile.lock.Lock;
import se.evvitor.sttmobile.R;

public final class UpgradeLockCallback
  implements LockOperationCallback
{
  final LockHomeActivity activity;
  final ProgressDialog progressDialog;
  final Lock lock;
  
  public UpgradeLockCallback(LockHomeActivity activity, ProgressDialog progressDialog, Lock lock)
  {
    this.activity = activity;
    this.progressDialog = progressDialog;
    this.lock = lock;
  }
  
  @Override
  public final void onSuccess(Lock lock)
  {
    // Vibration runs on the calling thread, before the UI work is posted.
    if (LockHomeActivity.getVibrator(this.activity) != null) {
      LockHomeActivity.getVibrator(this.activity).vibrate(600L);
    }
    this.activity.runOnUiThread(new UpgradeSuccessRunnable(this, lock));
  }
  
  @Override
  public final void onFailure(Lock lock, int errorCode)
  {
    // The selected lock is set on the calling thread before the failure runnable is queued.
    LockHomeActivity.setSelectedLock(this.activity, lock);
    this.activity.runOnUiThread(new UpgradeFailureRunnable(this));
  }
  
  private void showErrorDialog()
  {
    AlertDialog dialog = new AlertDialog.Builder(this.activity).create();
    dialog.setTitle(this.activity.getText(R.string.error));
    dialog.setMessage(this.activity.getText(R.string.lock_failure_text));
    dialog.setButton(this.activity.getText(R.string.button_label_OK), new LockHomeUnlockFailedOkListener(this));
    dialog.show();
  }
}
