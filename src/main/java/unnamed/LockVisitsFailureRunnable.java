/*
 * After a failed unlock, closes the progress dialog of a LockVisitsUnlockCallback and clears the
 * app's current visit. Only while the activity is visible, it shows dialog 22 for code 70, 20 for
 * 71 and 21 for any other code.
 */
package unnamed;

import se.evvitor.sttmobile.activity.LockVisitsActivity;

// Anonymous inner class inside
// LockVisitsUnlockCallback.onFailure(Lock, int)
final class LockVisitsFailureRunnable implements Runnable {

	private LockVisitsUnlockCallback outer;
	private int code;

	LockVisitsFailureRunnable(final LockVisitsUnlockCallback outer, final int code) {
		this.outer = outer;
		this.code = code;
	}

	@Override
	public final void run() {
		// Any exception from dismiss is swallowed so the current visit is still cleared.
		try {
			outer.dialog.dismiss();
		} catch (final Exception e) {
		}

		outer.activity.getApp().currentVisit = null;
		// Show the error dialog matching the failure code
		if (LockVisitsActivity.isVisible(outer.activity)) {
			if (code == 70) {
				outer.activity.showDialog(22);
			} else if (code == 71) {
				outer.activity.showDialog(20);
			} else {
				outer.activity.showDialog(21);
			}
		}
	}

}
