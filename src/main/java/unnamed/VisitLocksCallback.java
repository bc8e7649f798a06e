/*
 * Runs when a lock load finishes. It stores the loaded locks on the visit's consumer, keeping any
 * earlier locks when the result is null. It then makes the visit the app's current visit and opens
 * the lock-admin visit screen without finishing the calling activity.
 */
package unnamed;

import android.content.Intent;

import java.util.Vector;

import se.evvitor.sttmobile.activity.ConsumerActionActivity;
import se.evvitor.sttmobile.activity.LockAdminVisitActivity;
import se.evvitor.sttmobile.visit.Visit;

public final class VisitLocksCallback implements LoadCallback
{
	private ConsumerActionActivity activity;
	private Visit visit;

	public VisitLocksCallback(ConsumerActionActivity activity, Visit visit) {
		this.activity = activity;
		this.visit = visit;
	}

	public final void onLoaded(Vector locks) {
		if (locks != null) {
			this.visit.consumer.locks = locks;
		}
		this.activity.getApp().currentVisit = this.visit;
		Intent intent = new Intent(this.activity, LockAdminVisitActivity.class);
		this.activity.startActivity(intent);
	}
}
