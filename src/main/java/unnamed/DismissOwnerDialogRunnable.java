/*
 * Closes the progress dialog of the relay's parent and shows a long auto_start_visit toast,
 * reaching both dialog and activity through owner.parent.
 */
package unnamed;

import se.evvitor.sttmobile.R;

import android.widget.Toast;

// Anonymous inner class inside UnlockCallbackRelay
final class DismissOwnerDialogRunnable implements Runnable {
	
	// The outer UnlockCallbackRelay
	private UnlockCallbackRelay owner;

	DismissOwnerDialogRunnable(UnlockCallbackRelay owner) {
        this.owner = owner;
    }
	@Override
	public final void run() {
		this.owner.parent.progressDialog.dismiss();
		Toast.makeText(owner.parent.activity.getApplicationContext(), R.string.auto_start_visit, Toast.LENGTH_LONG).show();
	}
}
