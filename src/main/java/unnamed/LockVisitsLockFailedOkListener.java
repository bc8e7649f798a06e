package unnamed;

import android.content.DialogInterface;

import se.evvitor.sttmobile.activity.LockVisitsActivity;

public final class LockVisitsLockFailedOkListener implements DialogInterface.OnClickListener
{
	private LockVisitsActivity activity;

	public LockVisitsLockFailedOkListener(final LockVisitsActivity activity)
	{
	}

	@Override
	public final void onClick(final DialogInterface aDialog, final int aButton)
	{
		aDialog.cancel();
	}
}
