package unnamed;

import android.app.AlertDialog;
import android.app.ProgressDialog;

import se.evvitor.sttmobile.R;
import se.evvitor.sttmobile.activity.AlarmLockActivity;
import se.jalrizo.mobile.commonlock.FirmwareVersion;
import se.jalrizo.mobile.lock.Lock;

/**
 * Listener for a firmware upgrade started from AlarmLockActivity: drives the progress and wait
 * dialogs, stores the new installed version, reports the outcome to the server and shows the
 * result dialog.
 */
public final class UpgradeCallback implements LockFirmwareListener {
    final AlarmLockActivity activity;
    private Lock lock;
    final ProgressDialog upgradeDialog;
    final ProgressDialog waitDialog;
    final AlertDialog resultDialog;

    public UpgradeCallback(AlarmLockActivity activity, Lock lock, ProgressDialog upgradeDialog,
            ProgressDialog waitDialog, AlertDialog resultDialog) {
        this.activity = activity;
        this.lock = lock;
        this.upgradeDialog = upgradeDialog;
        this.waitDialog = waitDialog;
        this.resultDialog = resultDialog;
    }

    @Override
    public final void onProgressChanged(int progress) {
        upgradeDialog.setProgress(progress);
        // At the dialog maximum the transfer is done; the wait dialog covers the lock's restart.
        if (progress >= 1000) {
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    upgradeDialog.dismiss();
                    waitDialog.setMessage(activity.getText(R.string.please_wait));
                    waitDialog.setCancelable(false);
                    waitDialog.show();
                }
            });
        }
    }

    @Override
    public final void onFirmwareAvailable(FirmwareVersion firmwareVersion) {
        lock.setInstalledVersions2();
        new LockInfoStore(activity.getApplicationContext()).updateInstalledVersion(lock.lockAddress, lock.getInstalledVersion());
        LockUtils.sendFirmwareUpgradeReport(firmwareVersion, new Lock(lock), true, activity.getApp());
    }

    @Override
    public final void onFirmwareChecksum(FirmwareVersion firmwareVersion, int errorCode) {
        MessageLog.log("Firmware upgrade failed with errorCode: " + errorCode);
        LockUtils.sendFirmwareUpgradeReport(firmwareVersion, lock, false, activity.getApp());
        showResult(R.string.upgrade_failed, new FirmwareUpgradeFailListener(activity));
    }

    @Override
    public final void onSuccess(Lock upgradedLock) {
        showResult(R.string.upgrade_succeeded, new FirmwareUpgradeOkListener(activity));
    }

    @Override
    public final void onFirmwareRecords(LogEntry2[] records) {
        MessageLog.log("Firmware upgrade: " + records.length + " log records received");
    }

    private void showResult(final int messageId, final android.content.DialogInterface.OnClickListener listener) {
        activity.runOnUiThread(new Runnable() {
            public void run() {
                upgradeDialog.dismiss();
                waitDialog.dismiss();
                resultDialog.setMessage(activity.getText(messageId));
                resultDialog.setButton(activity.getText(R.string.ok), listener);
                resultDialog.show();
            }
        });
    }
}
