package unnamed;

import se.evvitor.sttmobile.R;

import android.app.ProgressDialog;
import android.content.Intent;

import java.util.Iterator;
import java.util.Vector;

import se.evvitor.sttmobile.activity.AlarmLockActivity;
import se.evvitor.sttmobile.activity.LockSearchActivity;
import se.evvitor.sttmobile.activity.VisitActivity;
import se.evvitor.sttmobile.visit.Visit;

/**
 * Handles lock search results, and the first matching rule wins: alarm-mode auto start, then lock
 * admin, then an already started visit, else a list grouped by consumer.
 */
public final class LockSearchListCallback implements SearchCallback {

	final LockSearchActivity activity;
	final ProgressDialog dialog;

	public LockSearchListCallback(final LockSearchActivity activity, final ProgressDialog dialog) {
		this.activity = activity;
		this.dialog = dialog;
	}

	// Might be called in background thread
	@Override
	public final void onLocksFound(final Vector visits) {

		// Auto start the visit if the app is set to alarm-mode
		if (this.activity.getApp().settings.isAlarmMode() && !this.activity.getApp().settings.isActionMode() && this.activity.getApp().settings.lockSupportEnabled) {
			// With no visits this branch is skipped and the later rules run.
			if (!visits.isEmpty()) {
				Visit visit = (Visit) visits.firstElement();
				visit.name = this.activity.getText(R.string.NOT_PLANNED_ACTIVITY).toString();
				// The first element, already renamed above, becomes the current visit.
				activity.getApp().currentVisit = (Visit) visits.firstElement();
				// Start the AlarmLockActivity directly
				Intent intent = new Intent(activity, AlarmLockActivity.class);
				activity.startActivity(intent);
				activity.finish();
				// Each early exit dismisses the dialog itself, because the grouping runnable that
				// does so otherwise is never posted.
				dialog.dismiss();
				return;
			}
		}

		// If we are in lock admin mode and have found the right lock
		if (this.activity.getApp().settings.isLockAdminMode()) {
			if (!visits.isEmpty()) {
				// Start the lock admin for the person
				activity.startLockAdmin((Visit) visits.firstElement());
				dialog.dismiss();
				return;
			}
		}

		// Otherwise start VisitActivity

		// This logic below is for auto starting a
		// visit.
		Iterator elements = visits.iterator();
		while (elements.hasNext()) {
			Visit temp = (Visit) elements.next();
			// Clears performed services on every unstarted visit seen before the first started
			// one.
			if (!temp.isStarted())
				temp.performedServices = null;
					
			if (temp.isStarted()) {
				MessageLog.log("Found a started visit");
				temp.autoStart = true;
				temp.presenceVerificationMethod = "STT-LOCK";
				activity.getApp().currentVisit = temp;
				dialog.dismiss();
				// Start VisitActivity
				Intent intent = new Intent(activity, VisitActivity.class);
				activity.startActivity(intent);
				activity.getApp().visitResumePending = false;
				activity.finish();
				return;
			}
		}

		// List building is posted to the UI thread because this method may run on a background
		// thread.
		activity.runOnUiThread(new GroupVisitsByConsumerRunnable(this, visits));
	}

	// Might be called in background thread
	@Override
	public final void onSearchCompleted() {
		activity.runOnUiThread(new DismissListRunnable(this));
	}
}
