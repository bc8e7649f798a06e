package unnamed;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.database.Cursor;

import se.evvitor.sttmobile.activity.LockHomeActivity;
import se.jalrizo.mobile.commonlock.FirmwareVersion;
import se.jalrizo.mobile.lock.Lock;

/**
 * Listener for one lock's firmware upgrade. It drives the progress, wait and result dialogs,
 * refreshes stored lock info and reports the outcome to the server.
 */
public final class LockHomeFirmwareUpgradeCallback
  implements LockFirmwareListener
{
  final LockHomeActivity activity;
  private Lock lock;
  final ProgressDialog upgradeDialog;
  final ProgressDialog waitDialog;
  final AlertDialog resultDialog;
  /**
   * Shared empty array meaning "no pending logs", so logs is never null.
   */
  private LockLogEntry[] noLogs;
  private LockLogEntry[] logs;
  
  public LockHomeFirmwareUpgradeCallback(LockHomeActivity activity, Lock lock, ProgressDialog upgradeDialog, ProgressDialog waitDialog, AlertDialog resultDialog)
  {
    this.activity = activity;
    this.lock = lock;
    this.upgradeDialog = upgradeDialog;
    this.waitDialog = waitDialog;
    this.resultDialog = resultDialog;
    this.noLogs = new LockLogEntry[0];
    this.logs = this.noLogs;
  }
  
  @Override
  public final void onFirmwareAvailable(FirmwareVersion firmwareVersion)
  {
    // The lock's versions are refreshed before the installed version is logged and stored.
    this.lock.setInstalledVersions2();
    MessageLog.log("MENU_UNLOCK: GUI: upgradeToRecommendedFirmware: onFirmwareUpgradeSuccess: lockInfo.getInstalledVersion(): " + this.lock.getInstalledVersion());
    LockInfoStore lockInfoStore = new LockInfoStore(this.activity.getApplicationContext());
    lockInfoStore.updateInstalledVersion(this.lock.lockAddress, this.lock.getInstalledVersion());
    // Reloads the consumer's lock list so it shows the new version. If the query returns null, the
    // old list stays.
    Cursor cursor = lockInfoStore.queryLockInfoByServerPersonId(LockHomeActivity.getSelectedConsumer(this.activity).serverId);
    if (cursor != null)
    {
      LockHomeActivity.getSelectedConsumer(this.activity).locks = LockInfoStore.readLockInfoListSafely(cursor);
      if (cursor != null) {
        cursor.close();
      }
    }
    MessageLog.log("MENU_UNLOCK: GUI: upgradeToRecommendedFirmware: onFirmwareUpgradeSuccess");
    // The success report is sent with a new Lock built from the upgraded one.
    sendFirmwareUpgradeReport(firmwareVersion, new Lock(this.lock), true);
  }
  
  @Override
  public final void onProgressChanged(int progress)
  {
    MessageLog.log("MENU_UNLOCK: upgradeToRecommendedFirmware: onProgressChanged: " + progress);
    this.upgradeDialog.setProgress(progress);
    // At or above 1000 (the dialog maximum) the progress dialog closes and the wait dialog follows
    // on the UI thread.
    if (progress >= 1000)
    {
      try
      {
        // Dismiss errors are ignored so the wait dialog still appears.
        this.upgradeDialog.dismiss();
      }
      catch (Exception e) {}
      this.activity.runOnUiThread(new ShowWaitDialogRunnable(this));
    }
  }
  
  @Override
  public final void onFirmwareChecksum(FirmwareVersion firmwareVersion, int errorCode)
  {
    // A checksum callback is handled as a failure. The dialogs close and the report carries false.
    this.activity.runOnUiThread(new UpgradeDismissRunnable(this));
    sendFirmwareUpgradeReport(firmwareVersion, this.lock, false);
    MessageLog.log("ERROR with errorCode: " + errorCode);
    this.activity.runOnUiThread(new ShowResultDialogRunnable(this));
  }
  
  @Override
  public final void onSuccess(Lock lock)
  {
    MessageLog.log("MENU_UNLOCK: upgradeToRecommendedFirmware: onSuccess: " + lock.lockAddress);
    this.activity.runOnUiThread(new LockHomeUpgradeSuccessRunnable(this, lock));
  }
  
  @Override
  public final void onFirmwareRecords(LockLogEntry[] logs)
  {
    MessageLog.log("MENU_UNLOCK: upgradeToRecommendedFirmware: onLogReceived");
    // A new batch replaces any pending one rather than appending. The next report consumes it.
    this.logs = logs;
  }
  
  /**
   * Returns the pending logs and resets them to the empty array.
   */
  private LockLogEntry[] takeLogs()
  {
    LockLogEntry[] pendingLogs = this.logs;
    this.logs = this.noLogs;
    return pendingLogs;
  }
  
  private void sendFirmwareUpgradeReport(FirmwareVersion firmwareVersion, Lock lock, boolean success)
  {
    MessageLog.log("MENU_UNLOCK: upgradeToRecommendedFirmware: sendFirmwareUpgradeReport: " + firmwareVersion);
    this.activity.getApp();
    DualConnectionManager connectionManager = SessionManager.getDm80Client();
    // Logs are taken and reset, so each batch goes into at most one report.
    LockLogEntry[] pendingLogs = this.logs;
    this.logs = this.noLogs;
    String personnelId = this.activity.getApp().getUser().personnelId;
    connectionManager.sendMessage(new FirmwareUpgradeReport(firmwareVersion, lock, success, pendingLogs, personnelId));
  }
}
