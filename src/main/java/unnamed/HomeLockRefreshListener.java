/*
 * Chooser callback for LockHomeActivity that makes the chosen consumer current and reloads its
 * locks from the local store. It then opens a lock admin visit for the chosen entry instead of
 * locking or unlocking.
 */
package unnamed;

import android.database.Cursor;

import se.evvitor.sttmobile.activity.LockHomeActivity;
import se.evvitor.sttmobile.activity.LockUserInfo;

public final class HomeLockRefreshListener implements LockUserSelectListener {

	private LockHomeActivity activity;

	private HomeLockRefreshListener(LockHomeActivity lockHomeActivity) {
		activity = lockHomeActivity;
	}

	HomeLockRefreshListener(LockHomeActivity lockHomeActivity, byte dummy) {
		this(lockHomeActivity);
	}

	@Override
	public final void onUserSelected(LockUserInfo info) {
		LockHomeActivity.setSelectedConsumer(activity, info.consumer);
		Cursor cursor = activity.lockInfoStore.queryLockInfoByServerPersonId(LockHomeActivity.getSelectedConsumer(activity).serverId);
		// A null cursor keeps the consumer's earlier lock list unchanged.
		if (cursor != null) {
			LockHomeActivity.getSelectedConsumer(activity).locks = LockInfoStore.readLockInfoListSafely(cursor);
			if (cursor != null)
				cursor.close();
		}
		LockHomeActivity.startLockAdminVisit(activity, info);
	}
}
