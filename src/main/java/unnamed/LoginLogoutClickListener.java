/*
 * Dialog button handler that cancels the login on the hosting LoginActivity and then dismisses the
 * dialog. The button id is ignored.
 */
package unnamed;

import android.content.DialogInterface;

import se.evvitor.sttmobile.activity.LoginActivity;

final class LoginLogoutClickListener implements DialogInterface.OnClickListener
{
	private MessageDialogFragment dialog;
	
	LoginLogoutClickListener(MessageDialogFragment dialog)
	{
		this.dialog = dialog;
	}
	
	@Override
	public final void onClick(DialogInterface dialogInterface, int id)
	{
		((LoginActivity) dialog.getActivity()).cancelLogin();
		this.dialog.dismiss();
	}
}
