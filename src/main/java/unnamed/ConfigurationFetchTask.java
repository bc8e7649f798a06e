package unnamed;

import java.io.IOException;

import se.jalrizo.mobile.commonlock.LockException;
import se.jalrizo.mobile.lock.Lock;

/**
 * Reads the configuration, the extended configuration and the firmware version over one shared
 * connection, then stores them on the lock.
 */
public final class ConfigurationFetchTask implements Runnable {
	private Lock lock;
	private LockCredential credential;
	private LockCallback2 callback;

	public ConfigurationFetchTask(Lock thisLock, LockCredential credential, LockCallback2 callback) {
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
			// Setters run only after all three exchanges succeed, so a failure leaves the lock's
			// stored values unchanged.
			this.lock.setLockConfiguration(configPacket.result);
			this.lock.setExtendedLockConfiguration(extendedConfigPacket.result);
			this.lock.setLockFirmwareVersion(versionPacket.result);
			this.lock.setBatteryStatus(configPacket.getBatteryStatus());
			this.lock.setLowBatteryStatus(configPacket.getLowBatteryStatus());
			this.lock.setBadBatteryStatus(configPacket.getBadBatteryStatus());
			this.callback.onSuccess(this.lock);
		} catch (LockException e) {
			this.callback.onFailure(this.lock, e.getCode());
		} catch (IOException e) {
			this.callback.onFailure(this.lock, -1);
		} finally {
			if (conn != null) {
				conn.reset();
			}

		}

	}
}
