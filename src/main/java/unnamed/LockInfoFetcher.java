/*
 * Lock-info request that, on a response, checks the returned LockInfo and reports to a
 * LockOperationCallback. A null response, an empty key or a dropped message reports failure code
 * 2. A non-empty key copies the device name onto the lock, reports success, then saves the info on
 * a new thread through LockInfoStoreTask.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;

import se.evvitor.sttmobile.data.LockInfo;
import se.evvitor.sttmobile.data.ServiceConsumer;
import se.jalrizo.mobile.lock.Lock;

public final class LockInfoFetcher extends LockBaseRequest {
	private Lock lock2;
	/**
	 * context and consumer are package-visible because LockInfoStoreTask reads them when saving.
	 */
	final Context context;
	private LockOperationCallback callback;
	final ServiceConsumer consumer;

	public LockInfoFetcher(Lock thisLock, String name, String value, LockOperationCallback callback, Context context, ServiceConsumer
			consumer) {
		super(thisLock, name, value);
		this.lock2 = thisLock;
		this.callback = callback;
		this.context = context;
		this.consumer = consumer;
	}

	@Override
	public final void onResponse(Object response) {
		if (response != null) {
			LockInfo info = (LockInfo) response;
			if (TextUtils.isEmpty(info.key)) {
				this.callback.onFailure(this.lock2, 2);
			} else {
				this.lock2.deviceName = info.deviceName;

				this.callback.onSuccess(this.lock2);
				// Saving starts after the success callback and runs on its own thread, so the
				// callback does not wait for storage and a save failure never reaches it.
				Thread storeThread = new Thread(new LockInfoStoreTask(this, info));
				storeThread.start();
			}
		} else {
			this.callback.onFailure(this.lock2, 2);
		}

	}

	@Override
	public final void onDropped() {
		this.callback.onFailure(this.lock2, 2);
	}
}
