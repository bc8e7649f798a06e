package unnamed;

import se.evvitor.sttmobile.activity.LockUserInfo;

/**
 * Callback taking one LockUserInfo per call.
 */
interface LockSelectionListener2 {

	void onLockInfo(LockUserInfo lockInfo);
}
