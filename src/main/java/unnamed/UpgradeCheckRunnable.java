/*
 * Step run on the UI thread after a successful check. It closes the progress dialog if it is
 * showing. Then it either selects the lock and opens dialog 1 when an upgrade is recommended, or
 * finishes the activity.
 */
package unnamed;

import se.evvitor.sttmobile.activity.FindlockActivity;
import se.jalrizo.mobile.lock.Lock;

final class UpgradeCheckRunnable implements Runnable {
	private final UpgradeCheckCallback owner;
	private Lock lock;

	UpgradeCheckRunnable(UpgradeCheckCallback owner, Lock lock) {
		this.owner = owner;
		this.lock = lock;
	}

	@Override
	public final void run() {
		if (owner.progressDialog.isShowing()) {
			try {
				owner.progressDialog.dismiss();
			} catch (Exception e) {
			}
		}

		// The test reads the callback's lock, while the lock that gets selected is the one passed
		// to onSuccess.
		if (owner.lock.isUpgradeRecommended()) {
			FindlockActivity.setSelectedLock(owner.activity, lock);
			if (owner.activity.visible) {
				owner.activity.showDialog(1);
			}

		} else {
			owner.activity.finish();
		}
	}
}
