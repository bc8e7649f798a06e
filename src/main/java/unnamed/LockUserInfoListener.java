package unnamed;

import se.evvitor.sttmobile.activity.LockUserInfo;

/**
 * Callback taking one LockUserInfo per call.
 */
interface LockUserInfoListener {

	void onLockInfo(LockUserInfo lockInfo);
}
