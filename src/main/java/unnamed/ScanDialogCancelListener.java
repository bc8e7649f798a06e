/*
 * Dialog button handler that asks LockOperationActivity to start discovery again and then cancels
 * the dialog, so this button restarts the search.
 */
package unnamed;

import android.content.DialogInterface;

import se.evvitor.sttmobile.activity.LockOperationActivity;

public final class ScanDialogCancelListener implements DialogInterface.OnClickListener {

	private LockOperationActivity activity;

	public ScanDialogCancelListener(LockOperationActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialogInterface, int i) {
		LockOperationActivity.triggerStartDiscovery(activity);

		dialogInterface.cancel();
	}
}
