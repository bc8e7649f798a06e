/*
 * Dialog button handler that sets RESULT_CANCELED and finishes LockOperationActivity, so the
 * caller receives a cancel and no lock entry.
 */
package unnamed;

import android.app.Activity;
import android.content.DialogInterface;

import se.evvitor.sttmobile.activity.LockOperationActivity;

public final class LockOperationExitListener implements DialogInterface.OnClickListener {

	private LockOperationActivity activity;

	public LockOperationExitListener(LockOperationActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialogInterface, int param) {
		activity.setResult(Activity.RESULT_CANCELED);
		activity.finish();
	}
}
