/*
 * Handles the outcome of unlocking a visit from LockVisitsActivity. On success it vibrates for 600
 * ms when a vibrator exists, closes the progress dialog, clears the visit's locked marker, starts
 * VisitActivity and finishes the list activity. On failure it posts LockVisitsFailureRunnable with
 * the code to the UI thread.
 */
package unnamed;

import android.app.ProgressDialog;
import android.content.Intent;

import se.evvitor.sttmobile.activity.LockVisitsActivity;
import se.evvitor.sttmobile.activity.VisitActivity;
import se.evvitor.sttmobile.visit.Visit;
import se.jalrizo.mobile.lock.Lock;

public final class LockVisitsUnlockCallback implements LockOperationCallback {

	final LockVisitsActivity activity;
	final ProgressDialog dialog;
	private Visit visit;

	public LockVisitsUnlockCallback(final LockVisitsActivity activity, final ProgressDialog dialog, final Visit visit) {
		this.activity = activity;
		this.dialog = dialog;
		this.visit = visit;
	}

	@Override
	public final void onSuccess(final Lock lock) {

		if (LockVisitsActivity.getVibrator(activity) != null) LockVisitsActivity.getVibrator(activity).vibrate(600);

		// Exceptions from dismiss are swallowed so VisitActivity still starts.
		try {
			dialog.dismiss();
		} catch (final Exception e) {
		}

		// Remove locked marker
		visit.setLocked(false);

		// Start VisitActivity
		final Intent intentVisit = new Intent(activity, VisitActivity.class);
		activity.startActivity(intentVisit);
		activity.finish();
	}

	@Override
	public final void onFailure(final Lock lock, final int code) {
		activity.runOnUiThread(new LockVisitsFailureRunnable(this, code));
	}

	/**
	 * Uses the same mapping as LockVisitsFailureRunnable: code 70 shows dialog 22, 71 shows dialog
	 * 20 and other codes show 21, only while the activity is visible.
	 */
	private void showLockErrorDialog(final int code) {
		if (LockVisitsActivity.isVisible(activity)) {
			if (code == 70) {
				activity.showDialog(22);
			} else if (code == 71) {
				activity.showDialog(20);
			} else {
				activity.showDialog(21);
			}
		}
	}
}
