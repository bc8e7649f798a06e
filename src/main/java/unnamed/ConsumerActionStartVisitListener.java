package unnamed;

import android.view.View;

import se.evvitor.sttmobile.activity.ConsumerActionActivity;

public final class ConsumerActionStartVisitListener implements View.OnClickListener
{
	private ConsumerActionActivity activity;

	public ConsumerActionStartVisitListener(ConsumerActionActivity argActivity) {
		this.activity = argActivity;
	}

	/**
	 * Starts a visit for the consumer the activity currently holds.
	 */
	public final void onClick(View paramView) {
		this.activity.startVisit(ConsumerActionActivity.getConsumer(activity));
	}
}
