/*
 * Posted by onFirmwareChecksum. It dismisses the finish dialog and reuses the callback's alert
 * dialog to show the error message with an OK button, provided the activity is visible.
 */
package unnamed;

import se.evvitor.sttmobile.R;

final class UpgradeErrorDialogRunnable implements Runnable {
	private final FirmwareUpgradeCallback owner;

	UpgradeErrorDialogRunnable(FirmwareUpgradeCallback owner) {
		this.owner = owner;
	}

	@Override
	public final void run() {
		owner.finishDialog.dismiss();
		owner.alertDialog.setTitle(owner.activity
				.getText(R.string.info_title));
		owner.alertDialog.setMessage(owner.activity
				.getText(R.string.info_progress_error));
		owner.alertDialog.setButton(owner.activity
				.getText(R.string.button_label_OK),
				new UpgradeErrorClickListener(this));
		if (owner.activity.visible) {
			owner.alertDialog.show();
		}
	}
}
