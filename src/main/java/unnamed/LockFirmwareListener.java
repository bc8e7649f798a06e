/*
 * Callbacks for firmware work: checksum, availability, lock success and log records, on top of
 * progress.
 */
package unnamed;

import se.jalrizo.mobile.commonlock.FirmwareVersion;
import se.jalrizo.mobile.lock.Lock;

public interface LockFirmwareListener extends ProgressListener {
    void onFirmwareChecksum(FirmwareVersion firmwareVersion, int checksum);

    void onFirmwareAvailable(FirmwareVersion firmwareVersion);

    void onSuccess(Lock lock);

    void onFirmwareRecords(LockLogEntry[] logEntry2s);
}
