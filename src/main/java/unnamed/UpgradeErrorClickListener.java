/*
 * OK handler for the upgrade-error alert. Its click does nothing, so the alert just closes, as
 * alert buttons do.
 */
package unnamed;

import android.content.DialogInterface;

final class UpgradeErrorClickListener implements
		DialogInterface.OnClickListener {
	@SuppressWarnings("unused")
	private UpgradeErrorDialogRunnable owner;

	UpgradeErrorClickListener(UpgradeErrorDialogRunnable owner) {
	}

	@Override
	public final void onClick(DialogInterface dialog, int id) {

	}
}
