/*
 * Turns lock selection outcomes into an activity result on the UI thread. onFailure posts
 * LockSelectionSuccessRunnable, which finishes with RESULT_OK, and onError posts
 * LockSelectionFailureRunnable, which finishes with RESULT_CANCELED. The error code and message
 * are not passed on.
 */
package unnamed;

import android.app.ProgressDialog;

import se.evvitor.sttmobile.activity.LockSelectionActivity;

public final class LockSelectionCallback implements ErrorCallback {

	final LockSelectionActivity activity;
	final ProgressDialog dialog;

	public LockSelectionCallback(final LockSelectionActivity activity, final ProgressDialog dialog) {
		this.activity = activity;
		this.dialog = dialog;
	}

	@Override
	public final void onFailure() {
		activity.runOnUiThread(new LockSelectionSuccessRunnable(this));
	}

	@Override
	public final void onError(final int errorCode, final String errorMsg) {
		activity.runOnUiThread(new LockSelectionFailureRunnable(this));
	}
}
