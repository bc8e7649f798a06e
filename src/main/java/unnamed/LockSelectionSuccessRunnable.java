/*
 * Closes the callback's progress dialog, then finishes the selection activity with RESULT_OK;
 * LockSelectionCallback posts it from onFailure.
 */
package unnamed;

import android.app.Activity;

// Anonymous inner class inside LockSelectionCallback.onFailure()
final class LockSelectionSuccessRunnable implements Runnable {

	// The outer LockSelectionCallback
	private LockSelectionCallback owner;

	LockSelectionSuccessRunnable(LockSelectionCallback owner) {
        this.owner = owner;
    }

	@Override
	public final void run() {
		owner.dialog.dismiss();
		owner.activity.setResult(Activity.RESULT_OK);
		owner.activity.finish();
	}
	
}
