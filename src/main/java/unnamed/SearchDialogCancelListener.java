/*
 * Dialog button handler for LockSearchActivity that cancels the dialog and does nothing else.
 */
package unnamed;

import android.content.DialogInterface;

import se.evvitor.sttmobile.activity.LockSearchActivity;

public final class SearchDialogCancelListener implements DialogInterface.OnClickListener {

	private LockSearchActivity activity;

	public SearchDialogCancelListener(LockSearchActivity activity) {
	}

	@Override
	public final void onClick(DialogInterface dialogInterface, int i) {
		dialogInterface.cancel();
	}
}
