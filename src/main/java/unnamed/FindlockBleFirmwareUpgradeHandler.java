package unnamed;

import android.app.AlertDialog;
import android.app.ProgressDialog;

import se.evvitor.sttmobile.activity.FindlockAndBleActivity;
import se.jalrizo.mobile.commonlock.FirmwareVersion;
import se.jalrizo.mobile.lock.Lock;

/**
 * Listener for one firmware upgrade of a single lock. It reports the result to the server and
 * drives the progress, wait and result dialogs.
 */
public final class FindlockBleFirmwareUpgradeHandler implements LockFirmwareListener {

    final ProgressDialog progressDialog;
    final ProgressDialog waitDialog;
    final AlertDialog resultDialog;
    final FindlockAndBleActivity activity;

    private Lock lock;
    private LockLogEntry[] logs;
    private LockLogEntry[] noLogs;

    public FindlockBleFirmwareUpgradeHandler( FindlockAndBleActivity activ, Lock lck, ProgressDialog dialog, ProgressDialog waitDialog, AlertDialog updialog ) {
        activity = activ;
        lock = lck;
        progressDialog = dialog;
        this.waitDialog = waitDialog;
        resultDialog = updialog;
        // One shared empty array stands for "no records", so logs is never null and a report
        // always gets an array.
        noLogs = new LockLogEntry[0];
        logs = noLogs;
    }

    @Override
    public void onFirmwareAvailable(FirmwareVersion firmware) {
        MessageLog.log("MENU_UNLOCK: GUI: upgradeToRecommendedFirmware: onFirmwareUpgradeSuccess: lockInfo.getInstalledVersion(): " + lock.getInstalledVersion());

        // The installed version is refreshed before it is stored and reported, so both carry the
        // value read after the upgrade.
        lock.setInstalledVersions2();
        MessageLog.log("MENU_UNLOCK: GUI: upgradeToRecommendedFirmware: onFirmwareUpgradeSuccess: lockInfo.getInstalledVersion(): " + lock.getInstalledVersion());

        LockInfoStore lockInfoStore = new LockInfoStore( activity.getApplicationContext() );
        lockInfoStore.updateInstalledVersion( lock.lockAddress, lock.getInstalledVersion() );

        MessageLog.log("MENU_UNLOCK: GUI: upgradeToRecommendedFirmware: onFirmwareUpgradeSuccess");
        // The success report gets a new Lock built from this one, not the handler's own instance.
        Lock bleLock = new Lock( lock );
        sendUpgradeReport( firmware, bleLock, true );
    }

    @Override
    public void onProgressChanged( int progress )
    {
        MessageLog.log("MENU_UNLOCK: upgradeToRecommendedFirmware: onProgressChanged: " + progress );
        progressDialog.setProgress( progress );

        // At 1000 or above the progress dialog closes and the wait dialog takes over on the UI
        // thread.
        if ( progress >= 1000 ) {
            progressDialog.dismiss();
            activity.runOnUiThread( new ShowUpgradeProgressTask(this) );
        }
    }

    @Override
    public void onFirmwareChecksum(FirmwareVersion firmware, int errorCode) {
        // The failure path reports upgraded as false and passes the handler's own lock.
        activity.runOnUiThread( new FindlockBleUpgradeProgressDismissTask(this) );
        sendUpgradeReport( firmware, lock, false );
        MessageLog.log("ERROR with errorCode: " + errorCode );
        activity.runOnUiThread( new ShowUpgradeErrorTask(this) );
    }

    @Override
    public void onSuccess( final Lock lock ) {
        MessageLog.log("MENU_UNLOCK: upgradeToRecommendedFirmware: onSuccess: " + lock.lockAddress );
        activity.runOnUiThread( new ShowUpgradeSuccessTask(this) );
    }

    @Override
    public void onFirmwareRecords(LockLogEntry[] records) {
        MessageLog.log("MENU_UNLOCK: upgradeToRecommendedFirmware: onLogReceived");
        // Each batch replaces the previous one rather than adding to it. It stays until the next
        // report takes it.
        logs = records;
    }

    /**
     * Hands out the pending records and resets to the empty array, so each batch goes into at most
     * one report.
     */
    private LockLogEntry[] takeLogs() {
        LockLogEntry[] logs = this.logs;
        this.logs = noLogs;
        return logs;
    }

    private void sendUpgradeReport(FirmwareVersion firmware, Lock lock, boolean upgraded) {
        MessageLog.log( "MENU_UNLOCK: upgradeToRecommendedFirmware: sendFirmwareUpgradeReport: " + firmware);
        DualConnectionManager dm = activity.getApp().getDm80Client();
        LockLogEntry[] logs = takeLogs();
        String personnelId = activity.getApp().getUser().personnelId;
        dm.sendMessage(new FirmwareUpgradeReport(firmware, lock, upgraded, logs, personnelId));
    }
}
