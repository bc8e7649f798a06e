/*
 * Saves a LockInfo under the consumer's server id, using the fetcher's Android context; an
 * IOException is only printed.
 */
package unnamed;

import java.io.IOException;

import se.evvitor.sttmobile.data.LockInfo;

final class LockInfoStoreTask implements Runnable {
	private LockInfoFetcher owner;
	private LockInfo info;

	LockInfoStoreTask(LockInfoFetcher owner, LockInfo info) {
		this.owner = owner;
		this.info = info;
	}

	@Override
	public final void run() {
		LockInfoStore store = new LockInfoStore(this.owner.context);

		try {
			store.saveLockInfo(this.info, this.owner.consumer.serverId);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
