package unnamed;

/**
 * Closes the upgrade progress dialog, but only while the activity is visible.
 */
final class DismissProgressRunnable2 implements Runnable {
	private final FirmwareUpgradeCallback owner;

	DismissProgressRunnable2(FirmwareUpgradeCallback owner) {
		this.owner = owner;
	}

	@Override
	public final void run() {
		if (owner.activity.visible) {
			owner.progressDialog.dismiss();
		}
	}
}
