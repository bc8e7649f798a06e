/*
 * OK handler for the upgrade-done alert. Its click does nothing, so the alert simply closes, as
 * alert buttons do.
 */
package unnamed;

import android.content.DialogInterface;

final class UpgradeDoneClickListener implements
		DialogInterface.OnClickListener {
	@SuppressWarnings("unused")
	private UpgradeDoneDialogRunnable owner;

	UpgradeDoneClickListener(UpgradeDoneDialogRunnable owner) {
	}

	@Override
	public final void onClick(DialogInterface dialog, int id) {

	}
}
