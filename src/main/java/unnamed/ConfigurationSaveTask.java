/*
 * Writes the Lock's base and extended configuration to the device over one connection, reads both
 * back, and reports through a LockOperationCallback. Only the read-back base configuration and its
 * battery fields are stored on the Lock. Success is reported after the connection has been reset.
 * A LockException reports its code; an IOException reports -1 and is logged.
 */
package unnamed;

import java.io.IOException;

import se.jalrizo.mobile.commonlock.LockException;
import se.jalrizo.mobile.lock.Lock;

public final class ConfigurationSaveTask implements Runnable {
	private Lock lock;
	private LockCredential credential;
	private LockOperationCallback callback;

	public ConfigurationSaveTask(Lock thisLock, LockCredential credential, LockOperationCallback callback) {
		this.lock = thisLock;
		this.credential = credential;
		this.callback = callback;
	}

	@Override
	public final void run() {
		try {
			DebugLog.log("Saving configuration from " + this.credential.getDeviceAddress());
			// The connection comes from Lock.readConfiguration with the credential, not from the
			// shared holder used by the fetch task.
			Connection conn = Lock.readConfiguration(this.credential);
			try {
				DataRequest authPacket = new DataRequest(this.lock.lockConfiguration);
				BoostSettingsRequest serverAuthPacket = new BoostSettingsRequest(this.lock.extendedConfiguration);
				// Both write requests are processed, base then extended, before any read-back
				// packet is sent.
				authPacket.process(this.credential, conn);
				serverAuthPacket.process(this.credential, conn);
				BoostPacket configPacket = new BoostPacket();
				HardCurrentPacket extendedConfigPacket = new HardCurrentPacket();
				configPacket.process(this.credential, conn);
				extendedConfigPacket.process(this.credential, conn);
				this.lock.setLockConfiguration(configPacket.settings);
				// As in the fetch task, battery status and the low and bad flags come from the
				// base packet.
				this.lock.setBatteryStatus(configPacket.getSessionId());
				this.lock.setLowBatteryStatus(configPacket.isReady());
				this.lock.setBadBatteryStatus(configPacket.isActive());
			} finally {
				// Reached whether or not every step succeeded.
				if (conn != null) {
					conn.reset();
				}
			}

			// Reached only when every step above succeeded; an exception skips it and goes to the
			// matching catch after the reset.
			this.callback.onSuccess(this.lock);
		} catch (LockException e) {
			this.callback.onFailure(this.lock, e.getCode());
		} catch (IOException e) {
			this.callback.onFailure(this.lock, -1);
			MessageLog.logError("Failed saving the configuration.", e);
			e.printStackTrace();
		}
	}
}
