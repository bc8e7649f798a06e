/*
 * Reads a lock's configuration over one connection, stores it on the Lock, then reports to a
 * LockOperationCallback. Three packets are processed in a fixed order on the same connection: base
 * configuration, extended configuration, then firmware version. A LockException reports its own
 * code and an IOException reports -1. The connection is reset on every path once it has been
 * opened.
 */
package unnamed;

import java.io.IOException;

import se.jalrizo.mobile.commonlock.LockException;
import se.jalrizo.mobile.lock.Lock;

public final class ConfigurationFetchTask implements Runnable {
	private Lock lock;
	private LockCredential credential;
	private LockOperationCallback callback;

	public ConfigurationFetchTask(Lock thisLock, LockCredential credential, LockOperationCallback callback) {
		this.lock = thisLock;
		this.credential = credential;
		this.callback = callback;
	}

	@Override
	public final void run() {
		Connection conn = null;

		try {
			DebugLog.log("Getting configuration from " + this.credential.getDeviceAddress());
			BoostPacket configPacket = new BoostPacket();
			HardCurrentPacket extendedConfigPacket = new HardCurrentPacket();
			ProfilePacket versionPacket = new ProfilePacket();
			conn = SharedStateHolder.getShared().openConnection(this.credential.getDeviceAddress(), false);
			configPacket.process(this.credential, conn);
			extendedConfigPacket.process(this.credential, conn);
			versionPacket.process(this.credential, conn);
			this.lock.setLockConfiguration(configPacket.settings);
			this.lock.setExtendedLockConfiguration(extendedConfigPacket.settings);
			this.lock.setLockFirmwareVersion(versionPacket.settings);
			// The battery fields come from the base configuration packet: its session id becomes
			// the battery status, and its ready and active flags become the low and bad battery
			// flags.
			this.lock.setBatteryStatus(configPacket.getSessionId());
			this.lock.setLowBatteryStatus(configPacket.isReady());
			this.lock.setBadBatteryStatus(configPacket.isActive());
			this.callback.onSuccess(this.lock);
		} catch (LockException e) {
			// LockException codes pass through unchanged; any IOException, including one from
			// opening the connection, becomes -1.
			this.callback.onFailure(this.lock, e.getCode());
		} catch (IOException e) {
			this.callback.onFailure(this.lock, -1);
		} finally {
			// conn stays null if opening failed, so only an opened connection is reset, and the
			// reset happens after the callback.
			if (conn != null) {
				conn.reset();
			}

		}

	}
}
