package unnamed;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;

import se.evvitor.sttmobile.R;
import se.evvitor.sttmobile.activity.UppgradeActivity;
import se.jalrizo.mobile.commonlock.FirmwareVersion;
import se.jalrizo.mobile.lock.Lock;

/**
 * Listener for a firmware upgrade of a lock found by UppgradeActivity: drives the progress and wait
 * dialogs, records each installed version (the lock's address in upgradedLocks and a line
 * "address;version" in the activity's upgrade log), reports the outcome to the server and shows the
 * result dialog.
 */
public final class FoundLockUpgradeCallback implements LockFirmwareListener {
    final UppgradeActivity activity;
    private FoundLock foundLock;
    private Lock lock;
    final ProgressDialog upgradeDialog;
    final ProgressDialog waitDialog;
    final AlertDialog resultDialog;

    public FoundLockUpgradeCallback(UppgradeActivity activity, FoundLock foundLock, Lock lock,
            ProgressDialog upgradeDialog, ProgressDialog waitDialog, AlertDialog resultDialog) {
        this.activity = activity;
        this.foundLock = foundLock;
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
        if (!activity.upgradedLocks.contains(foundLock.address)) {
            activity.upgradedLocks.add(foundLock.address);
        }
        UppgradeActivity.writeLog(activity, foundLock.address + ";" + firmwareVersion + "\n");
        LockUtils.sendFirmwareUpgradeReport(firmwareVersion, new Lock(lock), true, activity.getApp());
    }

    @Override
    public final void onFirmwareChecksum(FirmwareVersion firmwareVersion, int errorCode) {
        MessageLog.log("Firmware upgrade of " + foundLock.address + " failed with errorCode: " + errorCode);
        LockUtils.sendFirmwareUpgradeReport(firmwareVersion, lock, false, activity.getApp());
        showResult(R.string.upgrade_failed);
    }

    @Override
    public final void onSuccess(Lock upgradedLock) {
        showResult(R.string.upgrade_succeeded);
    }

    @Override
    public final void onFirmwareRecords(LogEntry2[] records) {
        MessageLog.log("Firmware upgrade: " + records.length + " log records received");
    }

    private void showResult(final int messageId) {
        activity.runOnUiThread(new Runnable() {
            public void run() {
                upgradeDialog.dismiss();
                waitDialog.dismiss();
                resultDialog.setMessage(activity.getText(messageId));
                // The button dismisses the dialog by itself.
                resultDialog.setButton(activity.getText(R.string.ok), (DialogInterface.OnClickListener) null);
                resultDialog.show();
            }
        });
    }
}
