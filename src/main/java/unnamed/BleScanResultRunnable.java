/*
 * Carries one LE scan address from BleLeScanCallback to the UI thread, where it goes to the
 * activity's lock matching with the activity as context.
 */
package unnamed;

import se.evvitor.sttmobile.activity.LockOperationAndBleActivity;

final class BleScanResultRunnable implements Runnable {
	private BleLeScanCallback callback;
	private String address;

	BleScanResultRunnable(BleLeScanCallback callback, String address) {
		this.callback = callback;
		this.address = address;
	}

	@Override
	public void run() {
		LockOperationAndBleActivity.handleLockFound(callback.activity, address, callback.activity);
	}
}
