/*
 * Ends a failed upgrade on the UI thread. It cancels message 14, dismisses any open dialogs, and
 * finishes FirmwareUpgradeActivity with RESULT_CANCELED, status 0, the lock and the firmware
 * version.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;

import se.evvitor.sttmobile.ble.FirmwareUpgradeActivity;

final class UpgradeFailRunnable implements Runnable {
	
	private FirmwareInstallTask task;
	
	UpgradeFailRunnable(FirmwareInstallTask instanceTask){
		task = instanceTask;
	}
	
	@Override
	public final void run() {
		// Removing message 14 first stops that handler case from disabling the adapter and
		// queueing a second failure after this one has finished the activity.
		FirmwareUpgradeActivity.getHandler(task.activity).removeMessages(14);
		
		// Errors while dismissing are ignored, so the result is still set and the activity still
		// finishes.
		try{
			if (task.activity.preparingDialog != null) {
				task.activity.preparingDialog.dismiss();
			}
			
			if (task.activity.upgradeProgressDialog != null){
				task.activity.upgradeProgressDialog.dismiss();
			}
		} catch (Exception e) {
		}
		
		if (task.activity.intent == null){
			task.activity.intent = new Intent();
		}
		
		task.activity.intent.putExtra(FirmwareUpgradeActivity.STATUS_EXTRA_KEY, 0);
		task.activity.intent.putExtra("Lock", FirmwareUpgradeActivity.getLock(task.activity));
		task.activity.intent.putExtra("Firmewareversion", task.activity.firmwareVersion);
		task.activity.setResult(Activity.RESULT_CANCELED, task.activity.intent);
		task.activity.finish();
	}
}
