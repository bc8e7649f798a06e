/*
 * Dialog cancel handler that calls cancelLogin on the dialog's hosting activity. That activity
 * must be a LoginActivity, or the cast throws.
 */
package unnamed;

import android.content.DialogInterface;

import se.evvitor.sttmobile.activity.LoginActivity;

final class LoginCancelListener implements DialogInterface.OnCancelListener
{
	private MessageDialogFragment dialog;
	
	LoginCancelListener(MessageDialogFragment dialog)
	{
		this.dialog = dialog;
	}
	
	@Override
	public final void onCancel(DialogInterface dialogInterface)
	{
		((LoginActivity) dialog.getActivity()).cancelLogin();
	}
}
