package unnamed;

import android.content.DialogInterface;

final class DismissClickListener3 implements DialogInterface.OnClickListener
{
	private MessageDialogFragment dialog;

	private LockVisitController controller;
	
	DismissClickListener3(MessageDialogFragment dialog)
	{
		this.dialog = dialog;
	}

	DismissClickListener3(final LockVisitController controller)
	{
	}
	
	/**
	 * Any button with this listener only closes the dialog, whatever its id. Built for a
	 * LockVisitController it does nothing.
	 */
	@Override
	public final void onClick(DialogInterface dialogInterface, int id)
	{
		if (dialog != null)
		{
			dialog.dismiss();
		}
	}
}
