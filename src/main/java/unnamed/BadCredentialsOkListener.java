package unnamed;

import android.content.DialogInterface;

final class BadCredentialsOkListener implements DialogInterface.OnClickListener
{
	private MessageDialogFragment dialog;
	
	BadCredentialsOkListener(MessageDialogFragment dialog)
	{
		this.dialog = dialog;
	}
	
	/**
	 * Any button with this listener only closes the dialog, whatever its id.
	 */
	@Override
	public final void onClick(DialogInterface dialogInterface, int id)
	{
		dialog.dismiss();
	}
}
