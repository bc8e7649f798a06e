package unnamed;

final class DismissDialogIfShowing implements Runnable {
	private TagSearchTask owner;

	DismissDialogIfShowing(final TagSearchTask owner) {
		this.owner = owner;
	}

	@Override
	public final void run() {
		if (this.owner.activity.dialog != null && this.owner.activity.dialog.isShowing()) {
			// Any exception from dismiss propagates here, unlike DismissDialogSafely.
			this.owner.activity.dialog.dismiss();
		}
	}
}
