/*
 * Handles the outcome of unlocking the given visit from LockSearchActivity. On success it vibrates
 * for 600 ms when a vibrator exists, stores the lock's last battery status in the visit, closes
 * the dialog, clears the locked marker, starts VisitActivity and finishes the search activity. On
 * failure it stores the battery status and posts LockSearchErrorRunnable with the code to the UI
 * thread.
 */
package unnamed;

import android.app.ProgressDialog;
import android.content.Intent;

import se.evvitor.sttmobile.activity.LockSearchActivity;
import se.evvitor.sttmobile.activity.VisitActivity;
import se.evvitor.sttmobile.visit.Visit;
import se.jalrizo.mobile.lock.Lock;

public final class LockSearchUnlockCallback implements LockOperationCallback {

	final LockSearchActivity activity;
	private Visit visit;
	final ProgressDialog dialog;

	public LockSearchUnlockCallback(final LockSearchActivity activity, final Visit visit, final ProgressDialog dialog) {
		this.activity = activity;
		this.visit = visit;
		this.dialog = dialog;
	}

	@Override
	public final void onSuccess(final Lock lock) {

		if (LockSearchActivity.getVibrator(activity) != null) LockSearchActivity.getVibrator(activity).vibrate(600);

		int lastBatteryStatus = lock.lastBatteryStatus();
		this.visit.visitLockBatteryLevel = (lastBatteryStatus);
		dialog.dismiss();

		// Remove locked marker
		this.visit.setLocked(false);
		
		// Start VisitActivity
		Intent intentTraining = new Intent(activity, VisitActivity.class);
		activity.startActivity(intentTraining);
		activity.finish();
	}

	@Override
	public final void onFailure(final Lock lock, final int code) {
		int lastBatteryStatus = lock.lastBatteryStatus();
		this.visit.visitLockBatteryLevel = (lastBatteryStatus);
		
		activity.runOnUiThread(new LockSearchErrorRunnable(this, code));
	}

	/**
	 * Uses the same mapping as LockSearchErrorRunnable: 70 shows dialog 22, 71 shows dialog 20 and
	 * any other code shows dialog 21.
	 */
	private void showLockErrorDialog(final int code) {
		if (code == 70) {
			activity.showDialog(22);
		} else if (code == 71) {
			activity.showDialog(20);
		} else {
			activity.showDialog(21);
		}
	}
}
