/*
 * Reports the outcome of a lock operation on the admin screen. On success it vibrates the device
 * for 600 ms when a vibrator exists. If the lock recommends an upgrade, it posts a
 * ProgressDialogStarter to the UI thread and starts the firmware upgrade with a
 * FirmwareUpgradeListener built from this callback and the lock. On failure it logs the error code
 * and posts a ConfirmDialogShower to the UI thread.
 */
package unnamed;

import android.app.AlertDialog;
import android.app.ProgressDialog;

import se.evvitor.sttmobile.activity.LockAdminVisitActivity;
import se.jalrizo.mobile.lock.Lock;

public final class LockUpdateCallback implements LockOperationCallback {
    final LockAdminVisitActivity activity;
    final ProgressDialog progressDialog;
    final ProgressDialog waitDialog;
    final AlertDialog errorDialog;
    final ProgressDialog upgradeDialog;
    final AlertDialog confirmDialog;

    public LockUpdateCallback(LockAdminVisitActivity activity, ProgressDialog progressDialog,
                            ProgressDialog waitDialog, AlertDialog errorDialog,
                            ProgressDialog upgradeDialog, AlertDialog confirmDialog) {
        this.activity = activity;
        this.progressDialog = progressDialog;
        this.waitDialog = waitDialog;
        this.errorDialog = errorDialog;
        this.upgradeDialog = upgradeDialog;
        this.confirmDialog = confirmDialog;
    }

    @Override
    public final void onSuccess(Lock lock) {
        // Devices without a vibrator skip the vibration, and the rest of the method still runs.
        if (LockAdminVisitActivity.getVibrator(this.activity) != null) {
            LockAdminVisitActivity.getVibrator(this.activity).vibrate(600L);
        }
        if (lock.isUpgradeRecommended()) {
            this.activity.runOnUiThread(new ProgressDialogStarter(this));
            lock.upgradeToRecommendedFirmware(this.activity.getApp(), SharedStateHolder.getShared(),
                    new FirmwareUpgradeListener(this, lock));
        }
        // The upgrade dialog is dismissed once the upgrade call returns, whether or not an upgrade
        // was started.
        this.upgradeDialog.dismiss();
    }

    @Override
    public final void onFailure(Lock lock, int errorCode) {
        // For example, error code 5 is logged as "ERROR with errorCode: 5".
        MessageLog.log(new StringBuilder().append("ERROR with errorCode: ").append(errorCode).toString());
        this.activity.runOnUiThread(new ConfirmDialogShower(this));
    }
}
