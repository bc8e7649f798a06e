package unnamed;

import android.content.DialogInterface;
import android.view.View;

final class DismissClickListener2 implements DialogInterface.OnClickListener, View.OnClickListener
{
	private MessageDialogFragment dialog;

	private LockUserDialog userDialog;
	
	DismissClickListener2(MessageDialogFragment dialog)
	{
		this.dialog = dialog;
	}

	DismissClickListener2(LockUserDialog lockuserdialog)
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
