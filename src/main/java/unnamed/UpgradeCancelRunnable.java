/*
 * Finishes FirmwareUpgradeActivity with RESULT_CANCELED on the UI thread when the lock has no
 * recommended versions. The result carries status 0, the lock and the firmware version currently
 * set. Unlike UpgradeFailRunnable, it does not create the intent, so activity.intent must already
 * exist.
 */
package unnamed;

import android.app.Activity;

import se.evvitor.sttmobile.ble.FirmwareUpgradeActivity;

final class UpgradeCancelRunnable implements Runnable {
	
	private FirmwareInstallTask task;
	
	UpgradeCancelRunnable(FirmwareInstallTask instanceTask){
		task = instanceTask;
	}
	
	@Override
	public final void run() {
		task.activity.intent.putExtra(FirmwareUpgradeActivity.STATUS_EXTRA_KEY, 0);
		task.activity.intent.putExtra("Lock", FirmwareUpgradeActivity.getLock(task.activity));
		task.activity.intent.putExtra("Firmewareversion", task.activity.firmwareVersion);
		task.activity.setResult(Activity.RESULT_CANCELED, task.activity.intent);
		task.activity.finish();
	}
}
