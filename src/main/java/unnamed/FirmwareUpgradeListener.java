/*
 * Receives callbacks from a firmware upgrade of one lock and turns them into changes to the host's
 * dialogs and a report to the server client. Progress values feed the host's progress dialog until
 * they reach 1000, and then a wait dialog appears. A checksum callback ends in a failed report and
 * an error dialog, while onFirmwareAvailable sends a successful report. Log entries delivered
 * during the upgrade are held until the next report and then cleared.
 */
package unnamed;

import se.jalrizo.mobile.commonlock.FirmwareVersion;
import se.jalrizo.mobile.lock.Lock;

final class FirmwareUpgradeListener implements LockFirmwareListener {
    private LockLogEntry[] emptyLogs;
    final LockUpdateCallback host;
    private Lock lock;
    private LockLogEntry[] pendingLogs;

    FirmwareUpgradeListener(LockUpdateCallback lockUpdateCallback, Lock lock) {
        this.host = lockUpdateCallback;
        this.lock = lock;
        this.emptyLogs = new LockLogEntry[0];
        this.pendingLogs = this.emptyLogs;
    }

    @Override
    public final void onFirmwareAvailable(FirmwareVersion firmwareVersion) {
        MessageLog.log("MENU_UNLOCK: GUI: upgradeToRecommendedFirmware: onFirmwareUpgradeSuccess");
        sendUpgradeReport(firmwareVersion, this.lock, true);
    }

    @Override
    public final void onProgressChanged(int i) {
        MessageLog.log("MENU_UNLOCK: upgradeToRecommendedFirmware: onProgressChanged: " + i);
        this.host.progressDialog.setProgress(i);
        // 1000 matches the maximum set by ProgressDialogStarter, so reaching it means the bar is
        // full.
        if (i >= 1000) {
            this.host.progressDialog.dismiss();
            this.host.activity.runOnUiThread(new UpgradeDoneDialogShower(this));
        }
    }

    @Override
    public final void onFirmwareChecksum(FirmwareVersion firmwareVersion, int i) {
        this.host.progressDialog.dismiss();
        sendUpgradeReport(firmwareVersion, this.lock, false);
        this.host.onFailure(this.lock, i);
        MessageLog.log("ERROR with errorCode: " + i);
        this.host.activity.runOnUiThread(new UpgradeErrorDialogShower(this));
    }

    @Override
    public final void onSuccess(Lock lock) {
        MessageLog.log("MENU_UNLOCK: upgradeToRecommendedFirmware: onSuccess: " + lock.lockAddress);
        this.host.activity.runOnUiThread(new UpgradeRejectDialogShower(this));
    }

    @Override
    public final void onFirmwareRecords(LockLogEntry[] logEntry2Arr) {
        MessageLog.log("MENU_UNLOCK: upgradeToRecommendedFirmware: onLogReceived");
        this.pendingLogs = logEntry2Arr;
    }

    /**
     * Hands out the stored logs and resets the field to the empty array, so each batch goes into
     * at most one report and a report with no new logs carries an empty array.
     */
    private LockLogEntry[] takeLogs() {
        LockLogEntry[] logEntry2Arr = this.pendingLogs;
        this.pendingLogs = this.emptyLogs;
        return logEntry2Arr;
    }

    private void sendUpgradeReport(FirmwareVersion firmwareVersion, Lock lock, boolean success) {
        MessageLog.log("MENU_UNLOCK: upgradeToRecommendedFirmware: sendFirmwareUpgradeReport: " + firmwareVersion);
        this.host.activity.getApp();
        DualConnectionManager dm80Client = SessionManager.getDm80Client();
        LockLogEntry[] logs = takeLogs();
        String personnelId = this.host.activity.getApp().getUser().personnelId;
        dm80Client.sendMessage(new FirmwareUpgradeReport(firmwareVersion, lock, success, logs, personnelId));
    }
}
