/*
 * Runs on the UI thread after a failed unlock. It closes the progress dialog, clears the app's
 * current visit and shows a lock-failure dialog whose OK button is handled by
 * ServerAndLockErrorOkListener.
 */
package unnamed;

import se.evvitor.sttmobile.R;

import android.app.AlertDialog;

import se.evvitor.sttmobile.activity.LockVisitsActivity;

final class UnlockFailureRunnable implements Runnable
{
	private LockVisitController controller;

	UnlockFailureRunnable(final LockVisitController controller)
	{
		this.controller = controller;
	}

	@Override
	public final void run()
	{
		// Exceptions from dismiss are ignored so the visit is still cleared and the error dialog
		// shown.
		try
		{
			LockVisitsActivity.getProgressDialog(this.controller.activity).dismiss();
		}
		catch(final Exception aException)
		{
			// Do nothing ?
		}
		this.controller.activity.getApp().currentVisit = null;
		final AlertDialog dialog = new AlertDialog.Builder(this.controller.activity).create();
		dialog.setTitle(this.controller.activity.getText(R.string.lock_failure_title));
		dialog.setMessage(this.controller.activity.getText(R.string.lock_failure_text));
		dialog.setButton(this.controller.activity.getText(R.string.dialog_ok), new ServerAndLockErrorOkListener(this.controller));
		dialog.show();
	}
}
