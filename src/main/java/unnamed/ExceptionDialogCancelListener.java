/*
 * Dialog click handler for the visit exception screen whose constructor stores nothing and whose
 * click callback performs no work of its own.
 */
package unnamed;

import android.content.DialogInterface;

import se.evvitor.sttmobile.activity.VisitExceptionActivity;

public final class ExceptionDialogCancelListener implements DialogInterface.OnClickListener {
	private VisitExceptionActivity activity;
	
	public ExceptionDialogCancelListener(VisitExceptionActivity visitexceptionactivity) {
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which) {
	}
}
