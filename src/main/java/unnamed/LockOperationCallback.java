package unnamed;

import se.jalrizo.mobile.lock.Lock;

/**
 * Listener for lock operations.
 */
public interface LockOperationCallback {
	void onSuccess(Lock lock);

	/**
	 * errorCode is either the lock's own code or a value chosen by the caller, such as -1 for I/O.
	 */
	void onFailure(Lock lock, int errorCode);
}
