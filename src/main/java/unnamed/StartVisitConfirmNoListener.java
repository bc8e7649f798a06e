package unnamed;

import android.content.DialogInterface;

import se.evvitor.sttmobile.activity.CommonVisitActivity;

/**
 * Only cancels the dialog. The activity argument is not kept.
 */
public final class StartVisitConfirmNoListener implements DialogInterface.OnClickListener
{
	public StartVisitConfirmNoListener(CommonVisitActivity activity) {
	}

	public final void onClick(DialogInterface dialog, int which)
	{
		dialog.cancel();
	}
}
