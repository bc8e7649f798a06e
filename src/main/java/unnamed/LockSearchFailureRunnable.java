/*
 * Reacts to a failed lock operation reported to LockSearchVisitCallback. It closes the activity's
 * progress dialog and clears the app's current visit, then shows either a stored activity dialog
 * or a one-button alert whose OK is handled by LockSearchUnlockFailedOkListener.
 */
package unnamed;

import se.evvitor.sttmobile.R;

import android.app.AlertDialog;

import se.evvitor.sttmobile.activity.LockSearchActivity;

// Anonymous inner class inside
// LockSearchVisitCallback.onFailure(Lock, int)
final class LockSearchFailureRunnable implements Runnable {

	private LockSearchVisitCallback outer;
	private int code;

	LockSearchFailureRunnable(final LockSearchVisitCallback outer, final int code) {
		this.outer = outer;
		this.code = code;
	}

	@Override
	public final void run() {
		LockSearchActivity.getProgressDialog(outer.activity).dismiss();
		outer.activity.getApp().currentVisit = null;
		// Example: code 7 shows the activity's dialog 3, while 8 or any other code builds the
		// alert.
		if (code == 7) {
			outer.activity.showDialog(3);
		} else {
			// Show the confirm dialog
			final AlertDialog dialog = new AlertDialog.Builder(outer.activity).create();
			dialog.setTitle(outer.activity.getText(R.string.LOCK_WRITE_TITLE));
			dialog.setMessage(outer.activity.getText(R.string.registerActivityLockUnlockFailed));
			dialog.setButton(outer.activity.getText(R.string.ok), new LockSearchUnlockFailedOkListener(outer));
			dialog.show();
		}
	}
	
}
