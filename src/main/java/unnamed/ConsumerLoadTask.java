package unnamed;

import android.database.Cursor;

import java.util.Vector;

import se.evvitor.sttmobile.data.ServiceConsumer;

/**
 * Loads a consumer's lock infos and passes them to the callback once. Any exception while loading
 * gives the callback null instead.
 */
final class ConsumerLoadTask implements Runnable {
	private LockInfoStore source;
	private ServiceConsumer consumer;
	private LoadCallback callback;
	
	ConsumerLoadTask(LockInfoStore source, ServiceConsumer consumer, LoadCallback callback) {
		this.source = source;
		this.consumer = consumer;
		this.callback = callback;
	}
		
	@Override
	public final void run() {
		Vector lockInfos = null;
		try {
			Cursor cursor = source.queryLockInfoByConsumer(consumer);
			lockInfos = LockInfoStore.readLockInfoListSafely(cursor);
			
			if (cursor != null)
				cursor.close();
		} catch (Exception e) {
			lockInfos = null;
		}
		callback.onLoaded(lockInfos);
	}
}
