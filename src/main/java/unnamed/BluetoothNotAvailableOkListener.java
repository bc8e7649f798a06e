package unnamed;

import android.content.DialogInterface;

final class BluetoothNotAvailableOkListener implements DialogInterface.OnClickListener
{
	private MessageDialogFragment dialog;
	
	BluetoothNotAvailableOkListener(MessageDialogFragment dialog)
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
