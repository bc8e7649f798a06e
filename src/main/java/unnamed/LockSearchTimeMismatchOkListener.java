package unnamed;

import android.content.DialogInterface;

import se.evvitor.sttmobile.activity.LockSearchActivity;

public final class LockSearchTimeMismatchOkListener implements DialogInterface.OnClickListener {

	private LockSearchActivity activity;

	public LockSearchTimeMismatchOkListener(LockSearchActivity activity) {
	}

	/**
	 * Only cancels the dialog whose button was pressed, with no other effect.
	 */
	@Override
	public final void onClick(final DialogInterface dialog, final int which) {
		dialog.cancel();
	}
}
