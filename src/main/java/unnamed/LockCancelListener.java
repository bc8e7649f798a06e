/*
 * Dialog button listener for the lock-visits screen that only cancels the dialog, leaving the
 * screen as it is.
 */
package unnamed;

import android.content.DialogInterface;

import se.evvitor.sttmobile.activity.LockVisitsActivity;

public final class LockCancelListener implements DialogInterface.OnClickListener
{
	private LockVisitsActivity activity;

	public LockCancelListener(final LockVisitsActivity activity)
	{
	}

	@Override
	public final void onClick(final DialogInterface aDialog, final int aButton)
	{
		aDialog.cancel();
	}
}
