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

	public VisitLocksCallback(ConsumerActionActivity argActivity, Visit argVisit) {
		this.activity = argActivity;
		this.visit = argVisit;
	}

	/**
	 * A null result keeps the consumer's existing locks. The visit is still made current and the
	 * lock admin screen opened.
	 */
	public final void onLoaded(Vector paramVector) {
		if (paramVector != null) {
			this.visit.consumer.locks = paramVector;
		}
		this.activity.getApp().currentVisit = this.visit;
		Intent localIntent = new Intent(this.activity, LockAdminVisitActivity.class);
		this.activity.startActivity(localIntent);
	}
}
