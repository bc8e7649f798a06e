/*
 * Handles the outcome of unlocking for the app's current visit. On success it vibrates when
 * possible and marks the visit unlocked and auto-started with presence method "STT-LOCK". It
 * copies the battery status into the visit, the lock from findUnlockedLock and the consumer's
 * first lock, starts VisitActivity, submits the visit, appends it to the planned activities and
 * finishes. On failure it records the battery status and posts LockSearchFailureRunnable.
 */
package unnamed;

import se.evvitor.sttmobile.R;

import android.app.AlertDialog;
import android.content.Intent;

import java.util.Vector;

import se.evvitor.sttmobile.activity.LockSearchActivity;
import se.evvitor.sttmobile.activity.VisitActivity;
import se.evvitor.sttmobile.data.LockInfo;
import se.evvitor.sttmobile.data.PersonnelActivity;
import se.evvitor.sttmobile.visit.Visit;
import se.jalrizo.mobile.lock.Lock;

public final class LockSearchVisitCallback implements LockOperationCallback {
	
	final LockSearchActivity activity;

	public LockSearchVisitCallback(final LockSearchActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onSuccess(final Lock lock) {
		if (LockSearchActivity.getVibrator(activity) != null){
			LockSearchActivity.getVibrator(activity).vibrate(600);
		}
		final Visit visit = this.activity.getApp().currentVisit;
		visit.visitLockBatteryLevel = lock.lastBatteryStatus();
		if (LockSearchActivity.isVisible(activity)) {
			LockSearchActivity.getProgressDialog(activity).dismiss();
		}
		if (visit != null) {
			visit.setLocked(false);
			visit.autoStart = true;
			visit.presenceVerificationMethod = "STT-LOCK";
			visit.visitLockBatteryLevel = lock.lastBatteryStatus();
			// The lock entries keep battery status as text, so a reading of 87 is stored as "87".
			// The consumer's locks vector must be non-empty for firstElement.
			LockSearchActivity.findUnlockedLock(activity).batteryStatus = "" + lock.lastBatteryStatus();
			((LockInfo) visit.consumer.locks.firstElement()).batteryStatus = "" + lock.lastBatteryStatus();
			activity.getApp().currentVisit = visit;
		}
		// Start VisitActivity
		final Intent intentVisit = new Intent(activity, VisitActivity.class);
		activity.startActivity(intentVisit);
		
		// Add the visit to the visitstore
		Vector visitStore = activity.getApp().visitController.getPlannedActivities();
		activity.getApp().visitController.submitActivity((PersonnelActivity) visit);
		visitStore.add(visit);
		activity.finish();
	}
	
	@Override
	public final void onFailure(final Lock lock, final int code) {
		// currentVisit must still be non-null here, since LockSearchFailureRunnable only clears it
		// afterwards on the UI thread.
		activity.getApp().currentVisit.visitLockBatteryLevel = lock.lastBatteryStatus();
		activity.runOnUiThread(new LockSearchFailureRunnable(this, code));
	}
	
	private void showConfirmDialog() {
		final AlertDialog dialog = new AlertDialog.Builder(activity).create();
		dialog.setTitle(activity.getText(R.string.LOCK_WRITE_TITLE));
		dialog.setMessage(activity.getText(R.string.registerActivityLockUnlockFailed));
		dialog.setButton(activity.getText(R.string.ok), new LockSearchUnlockFailedOkListener(this));
		dialog.show();
	}
}
