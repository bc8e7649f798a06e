package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;

import se.evvitor.sttmobile.R;
import se.evvitor.sttmobile.activity.AlarmLockActivity;
import se.jalrizo.mobile.commonlock.FirmwareVersion;
import se.jalrizo.mobile.lock.Lock;

/**
 * Listener for a firmware upgrade started from AlarmLockActivity (or, FoundLockUpgradeCallback,
 * UppgradeActivity): drives the progress and wait dialogs, stores the new installed version,
 * reports the outcome to the server and shows the result dialog.
 */
public class UpgradeCallback implements LockFirmwareListener {
    final Activity activity;
    private final SessionManager app;
    private Lock lock;
    final ProgressDialog upgradeDialog;
    final ProgressDialog waitDialog;
    final AlertDialog resultDialog;
    /** The result dialog's button listeners; null only closes the dialog. */
    private final DialogInterface.OnClickListener okListener;
    private final DialogInterface.OnClickListener failListener;

    public UpgradeCallback(AlarmLockActivity activity, Lock lock, ProgressDialog upgradeDialog,
            ProgressDialog waitDialog, AlertDialog resultDialog) {
        this(activity, activity.getApp(), lock, upgradeDialog, waitDialog, resultDialog,
                new FirmwareUpgradeOkListener(activity), new FirmwareUpgradeFailListener(activity));
    }

    UpgradeCallback(Activity activity, SessionManager app, Lock lock, ProgressDialog upgradeDialog,
            ProgressDialog waitDialog, AlertDialog resultDialog,
            DialogInterface.OnClickListener okListener, DialogInterface.OnClickListener failListener) {
        this.activity = activity;
        this.app = app;
        this.lock = lock;
        this.upgradeDialog = upgradeDialog;
        this.waitDialog = waitDialog;
        this.resultDialog = resultDialog;
        this.okListener = okListener;
        this.failListener = failListener;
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
    public void onFirmwareAvailable(FirmwareVersion firmwareVersion) {
        lock.setInstalledVersions2();
        new LockInfoStore(activity.getApplicationContext()).updateInstalledVersion(lock.lockAddress, lock.getInstalledVersion());
        LockUtils.sendFirmwareUpgradeReport(firmwareVersion, new Lock(lock), true, app);
    }

    @Override
    public final void onFirmwareChecksum(FirmwareVersion firmwareVersion, int errorCode) {
        MessageLog.log("Firmware upgrade of " + lock.lockAddress + " failed with errorCode: " + errorCode);
        LockUtils.sendFirmwareUpgradeReport(firmwareVersion, lock, false, app);
        showResult(R.string.upgrade_failed, failListener);
    }

    @Override
    public final void onSuccess(Lock upgradedLock) {
        showResult(R.string.upgrade_succeeded, okListener);
    }

    @Override
    public final void onFirmwareRecords(LockLogEntry[] records) {
        MessageLog.log("Firmware upgrade: " + records.length + " log records received");
    }

    private void showResult(final int messageId, final DialogInterface.OnClickListener listener) {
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
