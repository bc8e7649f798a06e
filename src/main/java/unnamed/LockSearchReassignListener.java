/*
 * On a dialog button click, registers the lock selected in LockSearchActivity to the consumer of
 * the app's current visit, then cancels the dialog.
 */
package unnamed;

import android.content.DialogInterface;

import se.evvitor.sttmobile.activity.LockSearchActivity;

public final class LockSearchReassignListener implements DialogInterface.OnClickListener {

	private LockSearchActivity activity;

	public LockSearchReassignListener(LockSearchActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(final DialogInterface dialog, final int which) {
		// Update the lock
		LockSearchActivity.registerLock(activity, LockSearchActivity.getSelectedLock(), activity.getApp().currentVisit.consumer);
		
		// Cancelling comes after registerLock, which needs currentVisit to be non-null when the
		// button is pressed.
		dialog.cancel();
	}
}
