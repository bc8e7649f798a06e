package unnamed;

import android.content.DialogInterface;

import se.evvitor.sttmobile.activity.LockVisitsActivity;

public final class DialogCancelListener2 implements DialogInterface.OnClickListener
{
	private LockVisitsActivity activity;

	public DialogCancelListener2(final LockVisitsActivity activity)
	{
	}

	@Override
	public final void onClick(final DialogInterface aDialog, final int aButton)
	{
		aDialog.cancel();
	}
}
