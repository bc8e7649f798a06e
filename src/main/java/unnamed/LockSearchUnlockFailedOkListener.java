package unnamed;

import android.content.DialogInterface;

// Anonymous inner class inside LockSearchVisitCallback.showConfirmDialog()
final class LockSearchUnlockFailedOkListener implements DialogInterface.OnClickListener {
	// The outer LockSearchVisitCallback
	private LockSearchVisitCallback owner;
	
	LockSearchUnlockFailedOkListener(final LockSearchVisitCallback owner) {
    }

	/**
	 * Does nothing, because the alert closes by itself when its button is pressed.
	 */
	@Override
	public final void onClick(final DialogInterface dialog, final int which) {
	}
}
