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
  
  public LockHomeFirmwareUpgradeCallback(LockHomeActivity paramLockHomeActivity, Lock paramLock, ProgressDialog paramProgressDialog1, ProgressDialog paramProgressDialog2, AlertDialog paramAlertDialog)
  {
    this.activity = paramLockHomeActivity;
    this.lock = paramLock;
    this.upgradeDialog = paramProgressDialog1;
    this.waitDialog = paramProgressDialog2;
    this.resultDialog = paramAlertDialog;
    this.noLogs = new LockLogEntry[0];
    this.logs = this.noLogs;
  }
  
  @Override
  public final void onFirmwareAvailable(FirmwareVersion paramFirmwareVersion)
  {
    // The lock's versions are refreshed before the installed version is logged and stored.
    this.lock.setInstalledVersions2();
    MessageLog.log("MENU_UNLOCK: GUI: upgradeToRecommendedFirmware: onFirmwareUpgradeSuccess: lockInfo.getInstalledVersion(): " + this.lock.getInstalledVersion());
    LockInfoStore localLockInfoStore = new LockInfoStore(this.activity.getApplicationContext());
    localLockInfoStore.updateInstalledVersion(this.lock.lockAddress, this.lock.getInstalledVersion());
    // Reloads the consumer's lock list so it shows the new version. If the query returns null, the
    // old list stays.
    Cursor localCursor = localLockInfoStore.queryLockInfoByServerPersonId(LockHomeActivity.getSelectedConsumer(this.activity).serverId);
    if (localCursor != null)
    {
      LockHomeActivity.getSelectedConsumer(this.activity).locks = LockInfoStore.readLockInfoListSafely(localCursor);
      if (localCursor != null) {
        localCursor.close();
      }
    }
    MessageLog.log("MENU_UNLOCK: GUI: upgradeToRecommendedFirmware: onFirmwareUpgradeSuccess");
    // The success report is sent with a new Lock built from the upgraded one.
    sendFirmwareUpgradeReport(paramFirmwareVersion, new Lock(this.lock), true);
  }
  
  @Override
  public final void onProgressChanged(int paramInt)
  {
    MessageLog.log("MENU_UNLOCK: upgradeToRecommendedFirmware: onProgressChanged: " + paramInt);
    this.upgradeDialog.setProgress(paramInt);
    // At or above 1000 (the dialog maximum) the progress dialog closes and the wait dialog follows
    // on the UI thread.
    if (paramInt >= 1000)
    {
      try
      {
        // Dismiss errors are ignored so the wait dialog still appears.
        this.upgradeDialog.dismiss();
      }
      catch (Exception localException) {}
      this.activity.runOnUiThread(new ShowWaitDialogRunnable(this));
    }
  }
  
  @Override
  public final void onFirmwareChecksum(FirmwareVersion paramFirmwareVersion, int paramInt)
  {
    // A checksum callback is handled as a failure. The dialogs close and the report carries false.
    this.activity.runOnUiThread(new UpgradeDismissRunnable(this));
    sendFirmwareUpgradeReport(paramFirmwareVersion, this.lock, false);
    MessageLog.log("ERROR with errorCode: " + paramInt);
    this.activity.runOnUiThread(new ShowResultDialogRunnable(this));
  }
  
  @Override
  public final void onSuccess(Lock paramLock)
  {
    MessageLog.log("MENU_UNLOCK: upgradeToRecommendedFirmware: onSuccess: " + paramLock.lockAddress);
    this.activity.runOnUiThread(new LockHomeUpgradeSuccessRunnable(this, paramLock));
  }
  
  @Override
  public final void onFirmwareRecords(LockLogEntry[] paramArrayOfLogEntry2)
  {
    MessageLog.log("MENU_UNLOCK: upgradeToRecommendedFirmware: onLogReceived");
    // A new batch replaces any pending one rather than appending. The next report consumes it.
    this.logs = paramArrayOfLogEntry2;
  }
  
  /**
   * Returns the pending logs and resets them to the empty array.
   */
  private LockLogEntry[] takeLogs()
  {
    LockLogEntry[] arrayOfLogEntry2 = this.logs;
    this.logs = this.noLogs;
    return arrayOfLogEntry2;
  }
  
  private void sendFirmwareUpgradeReport(FirmwareVersion paramFirmwareVersion, Lock paramLock, boolean paramBoolean)
  {
    MessageLog.log("MENU_UNLOCK: upgradeToRecommendedFirmware: sendFirmwareUpgradeReport: " + paramFirmwareVersion);
    this.activity.getApp();
    DualConnectionManager localDualConnectionManager = SessionManager.getDm80Client();
    // Logs are taken and reset, so each batch goes into at most one report.
    LockLogEntry[] arrayOfLogEntry2 = this.logs;
    this.logs = this.noLogs;
    String str = this.activity.getApp().getUser().personnelId;
    localDualConnectionManager.sendMessage(new FirmwareUpgradeReport(paramFirmwareVersion, paramLock, paramBoolean, arrayOfLogEntry2, str));
  }
}
