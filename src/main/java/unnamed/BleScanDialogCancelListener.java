/*
 * Dialog button handler that asks LockOperationAndBleActivity to start discovery again and then
 * cancels the dialog, so this button restarts the lock search.
 */
package unnamed;

import android.content.DialogInterface;

import se.evvitor.sttmobile.activity.LockOperationAndBleActivity;

public final class BleScanDialogCancelListener implements DialogInterface.OnClickListener {
	private LockOperationAndBleActivity activity;

	public BleScanDialogCancelListener(LockOperationAndBleActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int whichButton) {
		LockOperationAndBleActivity.triggerStartDiscovery(activity);
		dialog.cancel();
	}
}
