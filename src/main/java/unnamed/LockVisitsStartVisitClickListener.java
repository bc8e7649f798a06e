package unnamed;

import android.view.View;

import se.evvitor.sttmobile.activity.LockVisitsActivity;

public final class LockVisitsStartVisitClickListener implements View.OnClickListener
{
	private LockVisitsActivity activity;

	public LockVisitsStartVisitClickListener(final LockVisitsActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public final void onClick(final View aView)
	{
		LockVisitsActivity.startLockVisit(this.activity, LockVisitsActivity.getConsumer(this.activity));
	}
}
