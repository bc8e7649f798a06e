/*
 * Handles a dialog button click by cancelling that dialog and doing nothing else.
 */
package unnamed;

import android.content.DialogInterface;

import se.evvitor.sttmobile.activity.LockVisitsActivity;

public final class LockVisitsCancelListener implements DialogInterface.OnClickListener {

	private LockVisitsActivity activity;

	public LockVisitsCancelListener(LockVisitsActivity activity) {
	}

	@Override
	public final void onClick(final DialogInterface dialog, final int which) {
		dialog.cancel();
	}
}
