/*
 * Posted when progress reaches 1000. It turns the callback's finish dialog into a non-cancelable
 * success notice and shows it if the activity is visible.
 */
package unnamed;

import se.evvitor.sttmobile.R;

final class UpgradeSuccessDialogRunnable implements Runnable {
	private final FirmwareUpgradeCallback owner;

	UpgradeSuccessDialogRunnable(FirmwareUpgradeCallback owner) {
		this.owner = owner;
	}

	@Override
	public final void run() {
		owner.finishDialog
				.setTitle(owner.activity.getText(R.string.info_title));
		owner.finishDialog.setMessage(owner.activity
				.getText(R.string.info_progress_okay));
		owner.finishDialog.setCancelable(false);
		if (owner.activity.visible) {
			owner.finishDialog.show();
		}
	}
}
