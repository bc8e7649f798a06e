/*
 * Dialog button handler for the lock-finding screen. When the activity has a selected user, it
 * starts an unlock for that user's consumer, and it cancels the dialog either way.
 */
package unnamed;

import android.content.DialogInterface;

import se.evvitor.sttmobile.activity.FindlockActivity;

public final class SelectConsumerListener implements
		DialogInterface.OnClickListener {

	private FindlockActivity activity;

	public SelectConsumerListener(FindlockActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {

		if (FindlockActivity.getSelectedUser(activity) != null) {
			FindlockActivity.startConsumerUnlock(activity, FindlockActivity.getSelectedUser(activity).consumer);
		}
		dialog.cancel();
	}
}
