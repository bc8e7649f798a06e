/*
 * Handles a failed visit unlock on the UI thread. It closes the progress dialog and clears the
 * app's current visit even when the activity is hidden. While the activity is visible, it maps the
 * error code to a dialog id: 7 gives 3, 70 gives 22, 71 gives 20, and any other code gives 21.
 */
package unnamed;

final class VisitLockErrorRunnable implements Runnable {
	private final FindlockVisitUnlockCallback owner;
	private int errorCode;

	VisitLockErrorRunnable(FindlockVisitUnlockCallback owner, int errorCode) {
		this.owner = owner;
		this.errorCode = errorCode;
	}

	@Override
	public final void run() {
		if (owner.progressDialog.isShowing()) {
			try {
				owner.progressDialog.dismiss();
			} catch (Exception e) {
			}
		}
		owner.activity.getApp().currentVisit = null;
		if (owner.activity.visible) {
			if (errorCode == 7) {
				owner.activity.showDialog(3);
			} else if (errorCode == 70) {
				if (owner.activity.visible) {
					owner.activity.showDialog(22);
				}
			} else if (errorCode == 71) {
				if (owner.activity.visible) {
					owner.activity.showDialog(20);
				}
			} else {
				if (owner.activity.visible) {
					owner.activity.showDialog(21);
				}
			}
		}
	}
}
