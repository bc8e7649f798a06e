/*
 * Dialog button handler that cancels the dialog and then finishes the lock-finding activity,
 * whichever button was pressed.
 */
package unnamed;

import android.content.DialogInterface;

import se.evvitor.sttmobile.activity.FindlockActivity;

public final class FinishActivityListener implements
		DialogInterface.OnClickListener {

	private FindlockActivity activity;

	public FinishActivityListener(FindlockActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {

		dialog.cancel();
		activity.finish();
	}
}
