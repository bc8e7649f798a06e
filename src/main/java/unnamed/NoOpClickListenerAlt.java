/*
 * A second dialog button handler with an empty onClick, built the same way and ignoring the visit
 * activity passed in.
 */
package unnamed;

import android.content.DialogInterface;

import se.evvitor.sttmobile.activity.VisitActivity;

public final class NoOpClickListenerAlt implements DialogInterface.OnClickListener
{
	private VisitActivity activity;

	public NoOpClickListenerAlt(VisitActivity activity) {
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
	}
}
