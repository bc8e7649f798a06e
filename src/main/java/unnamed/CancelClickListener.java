/*
 * Dialog button handler that only cancels the dialog it was clicked in; it keeps no reference to
 * the visit activity it is given.
 */
package unnamed;

import android.content.DialogInterface;

import se.evvitor.sttmobile.activity.VisitActivity;

public final class CancelClickListener implements DialogInterface.OnClickListener
{
	@SuppressWarnings("unused")
	private VisitActivity activity;

	public CancelClickListener(VisitActivity activity) {
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
	}
}
