package unnamed;

import android.content.DialogInterface;
import android.view.View;

final class LockDialogDismissClickListener implements DialogInterface.OnClickListener, View.OnClickListener
{
	private MessageDialogFragment dialog;

	private LockUserDialog userDialog;
	
	LockDialogDismissClickListener(MessageDialogFragment dialog)
	{
		this.dialog = dialog;
	}

	LockDialogDismissClickListener(LockUserDialog lockuserdialog)
	{
		super();
		userDialog = lockuserdialog;
	}
	
	/**
	 * Any button with this listener only closes the dialog, whatever its id.
	 */
	@Override
	public final void onClick(DialogInterface dialogInterface, int id)
	{
		dialog.dismiss();
	}

	public final void onClick(View view)
	{
		userDialog.dismiss();
	}
}
