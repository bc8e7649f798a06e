package unnamed;

// Anonymous inner class inside
// LockSearchUnlockCallback.onFailure(Lock, int)
final class LockSearchErrorRunnable implements Runnable {

	private LockSearchUnlockCallback outer;
	private int code;

	LockSearchErrorRunnable(final LockSearchUnlockCallback outer, final int code) {
		this.outer = outer;
		this.code = code;
	}

	/**
	 * Clears the current visit before any dialog shows. Codes 70 and 71 get their own dialogs, and
	 * every other code gets dialog 21.
	 */
	@Override
	public final void run() {
		outer.dialog.dismiss();
		outer.activity.getApp().currentVisit = null;
		// Show the error dialog matching the failure code
		if (code == 70) {
			outer.activity.showDialog(22);
		} else if (code == 71) {
			outer.activity.showDialog(20);
		} else {
			outer.activity.showDialog(21);
		}
	}
}
