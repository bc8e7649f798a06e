/*
 * Handles a pick in the lock chooser opened from LockHomeActivity. It makes the chosen consumer
 * current and reloads that consumer's locks from the local lock store. It then starts an unlock or
 * a lock, depending on the activity's pending action. For an unlock, legacy devices go through the
 * activity's consumer flow instead of a Lock object.
 */
package unnamed;

import android.database.Cursor;

import se.evvitor.sttmobile.activity.LockHomeActivity;
import se.evvitor.sttmobile.activity.LockUserInfo;
import se.jalrizo.mobile.lock.Lock;

public final class HomeLockListener implements LockUserSelectListener {

	private LockHomeActivity activity;

	private HomeLockListener(LockHomeActivity lockHomeActivity) {
		activity = lockHomeActivity;
	}

	/**
	 * The byte parameter only sets this package-visible constructor apart from the private one.
	 */
	HomeLockListener(LockHomeActivity lockHomeActivity, byte dummy) {
		this(lockHomeActivity);
	}

	/**
	 * Called when the user picks an entry in the chooser dialog.
	 */
	@Override
	public final void onUserSelected(LockUserInfo info) {
		LockHomeActivity.setSelectedConsumer(activity, info.consumer);
		Cursor cursor = activity.lockInfoStore.queryLockInfoByServerPersonId(LockHomeActivity.getSelectedConsumer(activity).serverId);
		// A null cursor keeps the consumer's earlier locks list; otherwise the list is replaced
		// and the cursor closed.
		if (cursor != null) {
			LockHomeActivity.getSelectedConsumer(activity).locks = LockInfoStore.readLockInfoListSafely(cursor);
			if (cursor != null)
				cursor.close();
		}

		if (LockHomeActivity.getLockAction(activity) == 11) { // Unlock
			if (Dm80ConnectionListener.isLegacyDevice(info.lockInfo)) {
				LockHomeActivity.getSelectedConsumer(activity).lockType = 2;
				LockHomeActivity.requestUnlockLockInfo(activity, info.lockInfo);
				LockHomeActivity.requestShowConsumer(activity, info.consumer, "", true);
			} else {
				LockHomeActivity.requestUnlock(activity, new Lock(info.lockInfo));
			}
		} else if (LockHomeActivity.getLockAction(activity) == 10) { // Lock
			LockHomeActivity.requestLock(activity, new Lock(info.lockInfo));
		}
	}
}
