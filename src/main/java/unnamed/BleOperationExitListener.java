/*
 * Dialog button handler that sets RESULT_CANCELED before finishing LockOperationAndBleActivity, so
 * the caller gets a cancel with no lock entry.
 */
package unnamed;

import android.app.Activity;
import android.content.DialogInterface;

import se.evvitor.sttmobile.activity.LockOperationAndBleActivity;

public final class BleOperationExitListener implements DialogInterface.OnClickListener {
	private LockOperationAndBleActivity activity;

	public BleOperationExitListener(LockOperationAndBleActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int arg1) {
		activity.setResult(Activity.RESULT_CANCELED);
		activity.finish();
	}
}
