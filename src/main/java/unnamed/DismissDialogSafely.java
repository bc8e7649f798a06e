/*
 * Guarded dismiss of the search screen's progress dialog that also swallows any exception thrown
 * by the dismiss itself.
 */
package unnamed;

final class DismissDialogSafely implements Runnable {
	private TagSearchTask owner;

	DismissDialogSafely(final TagSearchTask owner) {
		this.owner = owner;
	}

	@Override
	public final void run() {
		if (this.owner.activity.progressDialog != null && this.owner.activity.progressDialog.isShowing()) {
			try {
				// A dismiss that throws is ignored, so the exception does not reach whatever
				// posted this runnable.
				this.owner.activity.progressDialog.dismiss();
			} catch (Exception e) {
			}
		}
	}
}
