/*
 * Dialog button handler for the Bluetooth lock screen. On click it starts an unplanned visit for
 * the activity's selected lock user, if there is one, and then cancels the dialog in either case.
 */
package unnamed;

import android.content.DialogInterface;

import se.evvitor.sttmobile.activity.FindlockAndBleActivity;

public final class BleClearLockListener implements
		DialogInterface.OnClickListener {

	private FindlockAndBleActivity activity;

	public BleClearLockListener(FindlockAndBleActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {

		if (FindlockAndBleActivity.getSelectedLockUser(activity) != null) {
			FindlockAndBleActivity.startUnplannedVisitFor(activity, FindlockAndBleActivity.getSelectedLockUser(activity));
		}
		dialog.cancel();
	}
}
