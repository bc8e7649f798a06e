/*
 * Dialog button handler for the lock-finding screen that only cancels its dialog. It does not act
 * on the activity.
 */
package unnamed;

import android.content.DialogInterface;

import se.evvitor.sttmobile.activity.FindlockActivity;

public final class FindlockCancelListener implements
		DialogInterface.OnClickListener {

	private FindlockActivity activity;

	public FindlockCancelListener(FindlockActivity activity) {
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {

		dialog.cancel();
	}
}
