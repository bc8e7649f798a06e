/*
 * Dialog button handler that only cancels the clicked dialog; the visit activity handed to the
 * constructor is ignored.
 */
package unnamed;

import android.content.DialogInterface;

import se.evvitor.sttmobile.activity.VisitActivity;

public final class DismissClickListener implements DialogInterface.OnClickListener
{
	private VisitActivity activity;
	
	public DismissClickListener(VisitActivity activity) {
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
	}
}
