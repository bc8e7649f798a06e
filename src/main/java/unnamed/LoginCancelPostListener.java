/*
 * Dialog cancel handler that does not act directly. It posts a LoginCancelRunnable to the hosting
 * LoginActivity's UI thread, where the cancellation is then reported.
 */
package unnamed;

import android.content.DialogInterface;

import se.evvitor.sttmobile.activity.LoginActivity;

final class LoginCancelPostListener implements DialogInterface.OnCancelListener
{
	private MessageDialogFragment dialog;
	
	LoginCancelPostListener(MessageDialogFragment dialog)
	{
		this.dialog = dialog;
	}
	
	@Override
	public final void onCancel(DialogInterface dialogInterface)
	{
		LoginActivity activity = (LoginActivity) dialog.getActivity();
		activity.runOnUiThread(new LoginCancelRunnable(this, activity));
	}
}
