/*
 * Firmware request item created with "LockInfo" plus a caller-supplied name and value;
 * LockInfoFetcher extends it.
 */
package unnamed;

import se.jalrizo.mobile.lock.Lock;

public class LockBaseRequest extends FirmwareRequestItem {
	private Lock lock;

	public LockBaseRequest(Lock lock, String name, String value) {
		super("LockInfo", name, value);
	}
}
