/*
 * The listener hears onFirmwareRecords with the log first, onFirmwareAvailable after each install,
 * and onSuccess once every recommended version is present. Any failure ends the run with
 * onFirmwareChecksum, passing the version variable and either the LockException code or -1 for any
 * other exception.
 */
package unnamed;

import se.jalrizo.mobile.commonlock.FirmwareVersion;
import se.jalrizo.mobile.commonlock.LockException;
import se.jalrizo.mobile.lock.Lock;

/**
 * Reads the lock log, then installs each version from getRecommendedVersions() that is not yet in
 * getInstalledVersions(), in array order.
 */
public final class FirmwareUpgradeTask implements Runnable {
	private Lock lock;
	private SessionManager context;
	private LockFirmwareListener listener;
	private ConnectionFactory transport;

	public FirmwareUpgradeTask(Lock thisLock, SessionManager sessionManager, LockFirmwareListener listener, ConnectionFactory transport) {
		this.lock = thisLock;
		this.context = sessionManager;
		this.listener = listener;
		this.transport = transport;
	}

	@Override
	public final void run() {
		// Declared outside the try so the catch blocks can report the version last taken from the
		// recommended list; it is still null if reading the log fails.
		FirmwareVersion version = null;

		try {
			LockLogEntry[] entries = this.lock.requestLog(SharedStateHolder.getShared(), this.context.createUserSession());
			this.listener.onFirmwareRecords(entries);

			for(int index = 0; index < this.lock.getRecommendedVersions().length; ++index) {
				version = this.lock.getRecommendedVersions()[index];
				// Versions already listed as installed are skipped, so a rerun after a partial
				// upgrade resumes with the first missing one.
				if (!this.lock.getInstalledVersions().contains(version)) {
					LockFirmwareStorage store = new LockFirmwareStorage();
					MessageLog.log("*****sig is: " + store.getSignature(this.lock.lockAddress, version));
					// The signature is looked up by lock address and version in the same store
					// that is handed to the image.
					FirmwareImage image = new FirmwareImage(version, store.getSignature(this.lock.lockAddress, version), store);
					FirmwareBlocks blocks = image.toPacket();
					this.lock.performUpgrade(this.transport, blocks, this.listener, this.context);
					// The version is recorded as installed only after performUpgrade returns, so a
					// failed upgrade leaves the list unchanged.
					this.lock.getInstalledVersions().addElement(version);
					this.listener.onFirmwareAvailable(version);
				}
			}

			this.listener.onSuccess(this.lock);
		} catch (LockException e) {
			MessageLog.log("upgradeToRecommendedFirmware: Run: LockException: " + e.toString());
			this.listener.onFirmwareChecksum(version, e.getCode());
		} catch (Exception e) {
			e.printStackTrace();
			MessageLog.log("upgradeToRecommendedFirmware: Run: Exception: " + e.toString());
			this.listener.onFirmwareChecksum(version, -1);
		}

	}
}
