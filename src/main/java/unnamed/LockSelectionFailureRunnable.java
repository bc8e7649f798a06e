/*
 * Closes the callback's progress dialog, then finishes the selection activity with
 * RESULT_CANCELED; LockSelectionCallback posts it from onError.
 */
package unnamed;

import android.app.Activity;

// Anonymous inner class inside LockSelectionCallback.onError()
final class LockSelectionFailureRunnable implements Runnable {
	
	// The outer LockSelectionCallback
	private LockSelectionCallback owner;

	LockSelectionFailureRunnable(LockSelectionCallback owner) {
        this.owner = owner;
    }

	@Override
	public final void run() {
		owner.dialog.dismiss();
		owner.activity.setResult(Activity.RESULT_CANCELED);
		owner.activity.finish();
	}

}
