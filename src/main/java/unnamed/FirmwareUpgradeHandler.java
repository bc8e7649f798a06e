/*
 * Listens to a lock firmware upgrade: it logs each event and keeps the log records that the lock
 * sends. On success or failure it sends an upgrade report with those records and the user's
 * personnel id through the client from SessionManager.getDm80Client. The failure handler,
 * onSuccess and cancelUpgrade show the alert dialog, and progress of 1000 or more dismisses the
 * progress dialog.
 */
package unnamed;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;

import se.jalrizo.mobile.commonlock.FirmwareVersion;
import se.jalrizo.mobile.lock.Lock;

public final class FirmwareUpgradeHandler implements LockOperationCallback, LockFirmwareListener, ProgressListener {
    private static final LockLogEntry[] EMPTY_LOGS = new LockLogEntry[0];

    private SessionManager session;
    private Lock lock;
    private Context context;
    private ProgressDialog progressDialog;
    private AlertDialog alertDialog;
    /**
     * Starts as the shared empty array and is reset to it, never null, so a report sent before any
     * records arrive carries none.
     */
    private LockLogEntry[] pendingLogs = EMPTY_LOGS;

    private FirmwareUpgradeHandler(SessionManager session, Lock lock, Context ctx, ProgressDialog progressDialog, AlertDialog alertDialog) {
        this.session = session;
        this.lock = lock;
        this.progressDialog = progressDialog;
        this.alertDialog = alertDialog;
    }

    private static void doNothing() {
    }

    @Override
    public final void onFirmwareChecksum(FirmwareVersion version, int code) {
        MessageLog.log("MENU_UNLOCK: upgradeToRecommendedFirmware: onFirmwareUpgradeFailure: code:" + code + " version: " + version.toString());
        this.sendFirmwareUpgradeReport(version, this.lock, false);
        this.onFailure(this.lock, code);
        this.alertDialog.show();
    }

    @Override
    public final void onFirmwareAvailable(FirmwareVersion version) {
        MessageLog.log("MENU_UNLOCK: upgradeToRecommendedFirmware: onFirmwareUpgradeSuccess: " + version);
        this.sendFirmwareUpgradeReport(version, this.lock, true);
    }

    private void sendFirmwareUpgradeReport(FirmwareVersion version, Lock lock, boolean success) {
        MessageLog.log("MENU_UNLOCK: upgradeToRecommendedFirmware: sendFirmwareUpgradeReport: " + version);
        DualConnectionManager client = SessionManager.getDm80Client();
        // Taking the records clears them, so each report carries only records received since the
        // previous report.
        LockLogEntry[] logs2 = this.takeLogs();
        String userName = this.session.getUser().personnelId;
        FirmwareUpgradeReport worker = new FirmwareUpgradeReport(version, lock, success, logs2, userName);
        client.sendMessage(worker);
    }

    @Override
    public final void onFirmwareRecords(LockLogEntry[] records) {
        MessageLog.log("MENU_UNLOCK: upgradeToRecommendedFirmware: onLogReceived");
        // Replaces rather than appends, so only the latest batch is kept.
        this.pendingLogs = records;
    }

    private LockLogEntry[] takeLogs() {
        LockLogEntry[] records = this.pendingLogs;
        this.pendingLogs = EMPTY_LOGS;
        return records;
    }

    private void cancelUpgrade() {
        MessageLog.log("MENU_UNLOCK: upgradeToRecommendedFirmware: cancelUpgrade");
        // The alert is shown before the lock is told to cancel.
        this.alertDialog.show();
        this.lock.cancelUpgrade();
    }

    @Override
    public final void onSuccess(Lock lock) {
        MessageLog.log("MENU_UNLOCK: upgradeToRecommendedFirmware: onSuccess: " + lock.lockAddress);
        this.alertDialog.show();
    }

    @Override
    public final void onFailure(Lock lock, int code) {
        MessageLog.log("MENU_UNLOCK: upgradeToRecommendedFirmware: onFailure: " + code);
    }

    @Override
    public final void onProgressChanged(int progress) {
        MessageLog.log("MENU_UNLOCK: upgradeToRecommendedFirmware: onProgressChanged: " + progress);
        // 999 keeps the dialog showing; 1000 and anything above dismiss it.
        if (progress >= 1000) {
            this.progressDialog.dismiss();
        }
    }
}
