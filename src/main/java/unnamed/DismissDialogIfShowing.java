/*
 * Closes the search screen's progress dialog only when one exists and is showing, so it is
 * harmless when no dialog was created.
 */
package unnamed;

final class DismissDialogIfShowing implements Runnable {
	private TagSearchTask owner;

	DismissDialogIfShowing(final TagSearchTask owner) {
		this.owner = owner;
	}

	@Override
	public final void run() {
		if (this.owner.activity.progressDialog != null && this.owner.activity.progressDialog.isShowing()) {
			this.owner.activity.progressDialog.dismiss();
		}
	}
}
