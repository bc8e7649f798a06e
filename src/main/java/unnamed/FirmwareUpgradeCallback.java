/*
 * Turns the events of a lock firmware upgrade into dialogs and server reports. Progress moves the
 * progress dialog and, at 1000, hands over to the success dialog. onFirmwareAvailable records and
 * stores the new installed version and reports success; onFirmwareChecksum reports failure and
 * posts the error dialog. Log entries from onFirmwareRecords are held until the next report and go
 * out with it only once.
 */
package unnamed;

import android.app.AlertDialog;
import android.app.ProgressDialog;

import se.evvitor.sttmobile.activity.FindlockActivity;
import se.jalrizo.mobile.commonlock.FirmwareVersion;
import se.jalrizo.mobile.lock.Lock;

public final class FirmwareUpgradeCallback implements LockFirmwareListener {

	final FindlockActivity activity;
	private Lock lock;
	final ProgressDialog progressDialog;
	final ProgressDialog finishDialog;
	final AlertDialog alertDialog;
	
	/**
	 * Zero-length array that stands for "no pending logs". A report sent before any records arrive
	 * therefore carries an empty array.
	 */
	private LockLogEntry[] emptyLogs;
	private LockLogEntry[] logs;

	public FirmwareUpgradeCallback(FindlockActivity activity, Lock lock,
			ProgressDialog progressDialog, ProgressDialog finishDialog,
			AlertDialog alertDialog) {
		this.activity = activity;
		this.lock = lock;
		this.progressDialog = progressDialog;
		this.finishDialog = finishDialog;
		this.alertDialog = alertDialog;
		this.emptyLogs = new LockLogEntry[0];
		this.logs = emptyLogs;
	}

	@Override
	public final void onFirmwareAvailable(FirmwareVersion version) {

		MessageLog
				.log("MENU_UNLOCK: GUI: upgradeToRecommendedFirmware: onFirmwareUpgradeSuccess: lockInfo.getInstalledVersion(): "
						+ lock.getInstalledVersion());
		lock.setInstalledVersions2();
		MessageLog
				.log("MENU_UNLOCK: GUI: upgradeToRecommendedFirmware: onFirmwareUpgradeSuccess: lockInfo.getInstalledVersion(): "
						+ lock.getInstalledVersion());
		LockInfoStore lockInfoStore = new LockInfoStore(
				activity.getApplicationContext());
		// The new installed version is persisted under the lock address before the success report
		// is sent.
		lockInfoStore.updateInstalledVersion(lock.lockAddress,
				lock.getInstalledVersion());

		MessageLog
				.log("MENU_UNLOCK: GUI: upgradeToRecommendedFirmware: onFirmwareUpgradeSuccess");

		// The success report gets a new Lock built from this one, while the failure path passes
		// the lock field itself.
		sendUpgradeReport(version, new Lock(lock), true);

	}

	@Override
	public final void onProgressChanged(int progress) {
		MessageLog
				.log("MENU_UNLOCK: upgradeToRecommendedFirmware: onProgressChanged: "
						+ progress);

		progressDialog.setProgress(progress);

		// Progress runs on a 0 to 1000 scale. At 1000 or more the bar is dismissed and the success
		// dialog is posted; 999 only moves the bar.
		if (progress >= 1000) {
			progressDialog.dismiss();
			activity.runOnUiThread(new UpgradeSuccessDialogRunnable(this));
		}
	}

	@Override
	public final void onFirmwareChecksum(FirmwareVersion version, int errorCode) {
		activity.runOnUiThread(new FindlockUpgradeProgressDismissRunnable(this));
		sendUpgradeReport(version, lock, false);
		MessageLog.log("ERROR with errorCode: " + errorCode);
		activity.runOnUiThread(new UpgradeErrorDialogRunnable(this));
	}

	@Override
	public final void onSuccess(Lock lock) {
		MessageLog
				.log("MENU_UNLOCK: upgradeToRecommendedFirmware: onSuccess: "
						+ lock.lockAddress);
		activity.runOnUiThread(new UpgradeDoneDialogRunnable(this));
	}

	@Override
	public final void onFirmwareRecords(LockLogEntry[] logEntries) {
		MessageLog
				.log("MENU_UNLOCK: upgradeToRecommendedFirmware: onLogReceived");
		logs = logEntries;
	}
	
	/**
	 * Hands out the held logs and resets the field to the empty array, so each batch travels with
	 * one report only.
	 */
	private LockLogEntry[] takePendingLogs() {
		LockLogEntry[] pendingLogs = logs;
		logs = emptyLogs;
		return pendingLogs;
	}

	private void sendUpgradeReport(FirmwareVersion version, Lock lock,
			boolean success) {
		MessageLog
				.log("MENU_UNLOCK: upgradeToRecommendedFirmware: sendFirmwareUpgradeReport: "
						+ version);
		DualConnectionManager dm80Client = activity.getApp()
				.getDm80Client();
		LockLogEntry[] pendingLogs = takePendingLogs();
		String userName = activity.getApp().getUser().personnelId;
		dm80Client.sendMessage(new FirmwareUpgradeReport(version, lock,
				success, pendingLogs, userName));
	}
}
