/*
 * Listens to a lock firmware upgrade, keeping the user informed through three dialogs and
 * reporting the outcome to the server. Progress callbacks move progressDialog until the value
 * reaches 1000, when it is closed and a non-cancelable waitDialog is posted; onSuccess then
 * replaces waitDialog with a success message, and onFirmwareChecksum closes the dialogs and shows
 * a failure message. onFirmwareAvailable records the lock's installed version in the selected
 * LockInfo and in LockInfoStore and sends a successful report, while onFirmwareChecksum sends a
 * failed one. Log records from onFirmwareRecords wait in logs until the next report takes them.
 */
package unnamed;

import android.app.AlertDialog;
import android.app.ProgressDialog;

import se.evvitor.sttmobile.activity.VisitActivity;
import se.evvitor.sttmobile.data.LockInfo;
import se.jalrizo.mobile.commonlock.FirmwareVersion;
import se.jalrizo.mobile.lock.Lock;

public final class FirmwareUpgrader implements LockFirmwareListener {

    final VisitActivity activity;

    /**
     * Records from the latest onFirmwareRecords call; takeLogs resets it to emptyLogs so no batch
     * is reported twice.
     */
    private LockLogEntry[] logs;

    private Lock lock;

    final ProgressDialog progressDialog;

    final ProgressDialog waitDialog;

    final AlertDialog resultDialog;

    /**
     * Shared zero-length array used in place of null, so a report built before any records arrive
     * still carries an array.
     */
    private LockLogEntry[] emptyLogs;

    public FirmwareUpgrader(final VisitActivity activity, final Lock lock,
            final ProgressDialog progressDialog, final ProgressDialog waitDialog,
            final AlertDialog resultDialog) {
        this.activity = activity;
        this.lock = lock;
        this.progressDialog = progressDialog;
        this.waitDialog = waitDialog;
        this.resultDialog = resultDialog;
        this.emptyLogs = new LockLogEntry[0];
        this.logs = this.emptyLogs;
    }

    /**
     * Called when new firmware has been successfully upgraded to lock.
     */
    @Override
    public void onFirmwareAvailable(final FirmwareVersion recommendedVersion) {

        MessageLog.log("MENU_UNLOCK: GUI: upgradeToRecommendedFirmware: onFirmwareUpgradeSuccess: lockInfo.getInstalledVersion(): "
                + lock.getInstalledVersion());

        lock.setInstalledVersions2();
        final LockInfo lockInfo = VisitActivity.getSelectedLockInfo(activity);

        // Set installed version to the recommended version.
        lockInfo.installedVersion = lockInfo.recommendedVersion;

        MessageLog.log("MENU_UNLOCK: GUI: upgradeToRecommendedFirmware: onFirmwareUpgradeSuccess: lockInfo.getInstalledVersion(): "
                + lock.getInstalledVersion());

        // Save installed version in database.
        final LockInfoStore lockStore = new LockInfoStore(
                activity.getApplicationContext());
        // Persists the version read back from lock, not the value just copied into lockInfo.
        lockStore.updateInstalledVersion(lock.lockAddress, lock.getInstalledVersion());

        MessageLog.log("MENU_UNLOCK: GUI: upgradeToRecommendedFirmware: onFirmwareUpgradeSuccess");

        // Send upgrade report
        sendFirmwareUpgradeReport(recommendedVersion, new Lock(lock), true);
    }

    /**
     * Called when the upgrade progress has changed.
     */
    @Override
    public void onProgressChanged(final int progressPercent) {

        MessageLog.log("MENU_UNLOCK: upgradeToRecommendedFirmware: onProgressChanged: "
                + progressPercent);

        // setProgress and the dismiss below run on the caller's thread; only showing waitDialog is
        // posted with runOnUiThread.
        progressDialog.setProgress(progressPercent);
        // Example: 999 only moves the bar, while 1000 or more closes progressDialog and posts
        // ShowProgressRunnable; every call at or above 1000 repeats this.
        if (progressPercent >= 100 * 10) {
            try {
                progressDialog.dismiss();
            } catch (final Exception e) {
            }

            activity.runOnUiThread(new ShowProgressRunnable(this));
        }
    }

    /**
     * Called when the firmware upgrade fails.
     */
    @Override
    public void onFirmwareChecksum(final FirmwareVersion recommendedVersion,
            final int errorCode) {

        // Posted rather than run here; ShowResultRunnable, posted after it, also closes waitDialog
        // if open before showing the failure message.
        activity.runOnUiThread(new DismissProgressRunnable(this));

        // Firmware update failed, send report
        sendFirmwareUpgradeReport(recommendedVersion, lock, false);

        MessageLog.log("ERROR with errorCode: " + errorCode);
        activity.runOnUiThread(new ShowResultRunnable(this));
    }

    /**
     * Called on success of a lock action
     */
    @Override
    public void onSuccess(final Lock succLock) {
        MessageLog.log("MENU_UNLOCK: upgradeToRecommendedFirmware: onSuccess: "
                + succLock.lockAddress);

        activity.runOnUiThread(new ShowSuccessRunnable(this));
    }

    @Override
    public void onFirmwareRecords(final LockLogEntry[] records) {
        MessageLog.log("MENU_UNLOCK: upgradeToRecommendedFirmware: onLogReceived");
        // Replaces any earlier unsent batch instead of appending to it.
        this.logs = records;
    }

    /**
     * Hands back the pending records and resets logs, so a second call before new records arrive
     * returns an empty array.
     */
    private LockLogEntry[] takeLogs() {
        final LockLogEntry[] firmwareLogs = this.logs;
        this.logs = emptyLogs;
        return firmwareLogs;
    }

    /**
     * On success the caller passes a new Lock built from lock, on failure lock itself; the report
     * also carries the user's personnelId.
     */
    private void sendFirmwareUpgradeReport(final FirmwareVersion recommendedVersion,
            final Lock lockInfo, final boolean updatedSuccessfully) {
        MessageLog.log("MENU_UNLOCK: upgradeToRecommendedFirmware: sendFirmwareUpgradeReport: "
                + recommendedVersion);
        activity.getApp();
        final DualConnectionManager dm80Client = SessionManager.getDm80Client();

        // Taken at this point, so these records go with this report and never with a later one.
        final LockLogEntry[] firmwareUpgradeLogs = takeLogs();
        final String consultantId = activity.getApp().getUser().personnelId;

        dm80Client.sendMessage(new FirmwareUpgradeReport(recommendedVersion, lockInfo,
                updatedSuccessfully, firmwareUpgradeLogs, consultantId));
    }
}
