/*
 * Dialog button handler that switches off auto-start on the activity's current visit and cancels
 * the dialog, so the user stays on the same screen.
 */
package unnamed;

import android.content.DialogInterface;

import se.evvitor.sttmobile.activity.CommonVisitActivity;

public final class AutoStartOffCancelListener implements DialogInterface.OnClickListener
{
	private CommonVisitActivity activity;

	public AutoStartOffCancelListener(CommonVisitActivity activity) {
		this.activity = activity;
	}

	public final void onClick(DialogInterface dialog, int which) {
		CommonVisitActivity.getCurrentVisit(activity).autoStart = false;
		dialog.cancel();
	}
}
