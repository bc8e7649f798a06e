package unnamed;

import android.content.DialogInterface;

final class AllLocksOfflineOkListener implements DialogInterface.OnClickListener
{
	private MessageDialogFragment dialog;
	
	AllLocksOfflineOkListener(MessageDialogFragment dialog)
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
