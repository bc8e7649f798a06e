package unnamed;

import android.content.DialogInterface;

final class ServerAndLockErrorOkListener implements DialogInterface.OnClickListener
{
	private MessageDialogFragment dialog;

	private LockVisitController controller;
	
	ServerAndLockErrorOkListener(MessageDialogFragment dialog)
	{
		this.dialog = dialog;
	}

	ServerAndLockErrorOkListener(final LockVisitController controller)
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
