package unnamed;

/**
 * Closes the upgrade progress dialog, but only while the activity is visible.
 */
final class FindlockUpgradeProgressDismissRunnable implements Runnable {
	private final FirmwareUpgradeCallback owner;

	FindlockUpgradeProgressDismissRunnable(FirmwareUpgradeCallback owner) {
		this.owner = owner;
	}

	@Override
	public final void run() {
		if (owner.activity.visible) {
			owner.progressDialog.dismiss();
		}
	}
}
