package unnamed;

import android.view.View;

import se.evvitor.sttmobile.activity.ConsumerActionActivity;

public final class ConsumerActionStartVisitListener implements View.OnClickListener
{
	private ConsumerActionActivity activity;

	public ConsumerActionStartVisitListener(ConsumerActionActivity activity) {
		this.activity = activity;
	}

	/**
	 * Starts a visit for the consumer the activity currently holds.
	 */
	public final void onClick(View view) {
		this.activity.startVisit(ConsumerActionActivity.getConsumer(activity));
	}
}
