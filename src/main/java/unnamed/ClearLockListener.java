/*
 * Dialog button handler for the lock-finding screen. If the activity has a lock chosen, it starts
 * a firmware upgrade for that lock; it then cancels the dialog either way.
 */
package unnamed;

import android.content.DialogInterface;

import se.evvitor.sttmobile.activity.FindlockActivity;

public final class ClearLockListener implements
		DialogInterface.OnClickListener {

	private FindlockActivity activity;

	public ClearLockListener(FindlockActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {

		if (FindlockActivity.getLock(activity) != null) {
			FindlockActivity.upgradeFirmwareFor(activity, FindlockActivity.getLock(activity));
		}
		dialog.cancel();
	}
}
