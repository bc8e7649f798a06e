package unnamed;

import android.app.AlertDialog;
import android.app.ProgressDialog;

import se.evvitor.sttmobile.activity.LockHomeActivity;
import se.jalrizo.mobile.lock.Lock;
import se.evvitor.sttmobile.R;

/**
 * Callback for a lock operation. Results are applied on the UI thread through the runnables it
 * posts.
 */
public final class UpgradeLockCallback
  implements LockOperationCallback
{
  final LockHomeActivity activity;
  final ProgressDialog progressDialog;
  final Lock lock;
  
  public UpgradeLockCallback(LockHomeActivity paramLockHomeActivity, ProgressDialog paramProgressDialog, Lock paramLock)
  {
    this.activity = paramLockHomeActivity;
    this.progressDialog = paramProgressDialog;
    this.lock = paramLock;
  }
  
  @Override
  public final void onSuccess(Lock paramLock)
  {
    // Vibrates for 600 ms on success, but only when the activity has a vibrator.
    if (LockHomeActivity.getVibrator(this.activity) != null) {
      LockHomeActivity.getVibrator(this.activity).vibrate(600L);
    }
    this.activity.runOnUiThread(new UpgradeSuccessRunnable(this, paramLock));
  }
  
  @Override
  public final void onFailure(Lock paramLock, int paramInt)
  {
    // The failed lock becomes the current lock before the UI runnable runs. The failure code is
    // not used.
    LockHomeActivity.setSelectedLock(this.activity, paramLock);
    this.activity.runOnUiThread(new UpgradeFailureRunnable(this));
  }
  
  private void showErrorDialog()
  {
    AlertDialog localAlertDialog = new AlertDialog.Builder(this.activity).create();
    localAlertDialog.setTitle(this.activity.getText(R.string.error));
    localAlertDialog.setMessage(this.activity.getText(R.string.lock_failure_text));
    localAlertDialog.setButton(this.activity.getText(R.string.button_label_OK), new LockHomeUnlockFailedOkListener(this));
    localAlertDialog.show();
  }
}
