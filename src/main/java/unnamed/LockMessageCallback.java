/*
 * Lock operation callback that reports the outcome on the UI thread. On success it vibrates for
 * 600 ms when lock messages are enabled and a vibrator exists, then runs ShowLockResultTask. On
 * failure it stores the lock as the activity's pending lock and runs ShowAlertDialogTask. Those
 * tasks and UpgradeDialogClickListener read the progress dialog, lock and activity through the
 * package fields.
 */
package unnamed;

import android.app.AlertDialog;
import android.app.ProgressDialog;

import se.evvitor.sttmobile.activity.FindlockAndBleActivity;
import se.jalrizo.mobile.lock.Lock;
import se.evvitor.sttmobile.R;

public final class LockMessageCallback implements LockOperationCallback {

    final ProgressDialog progressDialog;
    final Lock lock;

    final FindlockAndBleActivity activity;

    public LockMessageCallback( FindlockAndBleActivity activ, ProgressDialog dialog, Lock lck ) {
        activity = activ;
        progressDialog = dialog;
        lock = lck;
    }

    /**
     * Builds the same error alert that ShowAlertDialogTask shows, with an OK button that offers
     * dialog 1 when the pending lock recommends an upgrade.
     */
    private void showLockMessageDialog() {
        AlertDialog dialog = new AlertDialog.Builder(activity).create();
        dialog.setTitle(activity.getText( R.string.error ));
        dialog.setMessage(activity.getText( R.string.lock_failure_text ));
        dialog.setButton(activity.getText( R.string.button_label_OK ), new UpgradeDialogClickListener(this));
        dialog.show();
    }

    @Override
    public void onSuccess(Lock lock) {
        if ( activity.getApp().settings.lockMessageEnabled) {
            if ( activity.vibrator != null ) {
                activity.vibrator.vibrate(600);
            }
        }
        activity.runOnUiThread( new ShowLockResultTask(this, lock) );
    }

    @Override
    public void onFailure(Lock lock, int errorCode) {
        // The pending lock is set before the task is posted, so UpgradeDialogClickListener finds
        // it when OK is pressed.
        FindlockAndBleActivity.setPendingLock( activity, lock );
        activity.runOnUiThread( new ShowAlertDialogTask(this) );
    }

}
