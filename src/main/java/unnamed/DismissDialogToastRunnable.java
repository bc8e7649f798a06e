/*
 * Closes the owner's progress dialog, then shows a long toast saying unlocking failed, built from
 * the application context of the owner's activity.
 */
package unnamed;

import se.evvitor.sttmobile.R;

import android.widget.Toast;

// Anonymous inner class inside LockSearchRegisterLockCallback
final class DismissDialogToastRunnable implements Runnable {
	
	// The outer LockSearchRegisterLockCallback
	private LockSearchRegisterLockCallback owner;

	DismissDialogToastRunnable(LockSearchRegisterLockCallback owner) {
        this.owner = owner;
    }
	
	@Override
	public final void run() {
		owner.progressDialog.dismiss();
		Toast.makeText(owner.activity.getApplicationContext(), R.string.lock_unlocking_failed, Toast.LENGTH_LONG).show();
	}
}
