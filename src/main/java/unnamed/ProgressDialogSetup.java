/*
 * Sets up the given progress dialog for the lock-finding screen as a non-cancelable horizontal bar
 * from 0 to 1000, with the info title and unlock message.
 */
package unnamed;

import android.app.ProgressDialog;

import se.evvitor.sttmobile.R;
import se.evvitor.sttmobile.activity.FindlockActivity;

public final class ProgressDialogSetup implements Runnable {
	private ProgressDialog progressDialog;
	private FindlockActivity activity;

	public ProgressDialogSetup(FindlockActivity activity,
			ProgressDialog dialog) {
		super();
		this.activity = activity;
		this.progressDialog = dialog;
	}

	@Override
	public final void run() {
		progressDialog
				.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progressDialog.setTitle(activity.getText(R.string.info_title));
		progressDialog
				.setMessage(activity.getText(R.string.info_unlock));
		progressDialog.setCancelable(false);
		progressDialog.setMax(1000);
		// The dialog is shown only while the activity is visible; otherwise it stays configured
		// but hidden.
		if (activity.visible) {
			progressDialog.show();
		}
	}
}
