/*
 * Once locks are loaded, stores a non-null list in the visit's consumer and keeps the existing
 * locks on null. It then makes the visit the app's current visit and opens LockAdminVisitActivity.
 */
package unnamed;

import android.content.Intent;

import java.util.Vector;

import se.evvitor.sttmobile.activity.LockAdminVisitActivity;
import se.evvitor.sttmobile.activity.LockVisitsActivity;
import se.evvitor.sttmobile.visit.Visit;

public final class LockVisitsLocksCallback implements LoadCallback {

	private LockVisitsActivity activity;
	private Visit visit;

	public LockVisitsLocksCallback(final LockVisitsActivity activity,
			final Visit visit) {
		this.activity = activity;
		this.visit = visit;
	}

	@Override
	public final void onLoaded(final Vector locks) {
		// Get the list of locks and put them in a consumer

		if (locks != null) {
			visit.consumer.locks = locks;
		}

		// The locks and currentVisit are both set before startActivity, so they are in place when
		// that call is made.
		activity.getApp().currentVisit = visit;

		Intent intentSearchLock = new Intent(activity,
				LockAdminVisitActivity.class);
		activity.startActivity(intentSearchLock);
	}
}
