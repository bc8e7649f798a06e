/*
 * Builds a LockInfo record from a lock and its service consumer and saves it through LockInfoStore
 * under the consumer's server id; for any device type other than 2 it then sets the consumer's
 * main-lock value to 1.
 */
package unnamed;

import java.io.IOException;
import java.util.Date;

import se.evvitor.sttmobile.activity.LockAdminVisitActivity;
import se.evvitor.sttmobile.data.LockInfo;
import se.evvitor.sttmobile.data.ServiceConsumer;
import se.jalrizo.mobile.lock.Lock;

public final class LockInfoSaver implements Runnable {
    private LockAdminVisitActivity activity;
    private Lock lock;
    private ServiceConsumer consumer;

    public LockInfoSaver(LockAdminVisitActivity activity, Lock lock, ServiceConsumer serviceConsumer) {
        this.activity = activity;
        this.lock = lock;
        this.consumer = serviceConsumer;
    }

    @Override
    public final void run() {
        LockInfo lockInfo = new LockInfo();
        lockInfo.address = this.lock.lockAddress;
        lockInfo.personId = this.consumer.id;
        // Both validity dates are set to the moment of saving.
        lockInfo.validFrom = new Date();
        lockInfo.validUntil = new Date();
        lockInfo.legacyDeviceType = this.lock.getDeviceType();
        lockInfo.serialNumber = this.lock.serialNumber;
        lockInfo.installedVersion = this.lock.getInstalledVersion();
        lockInfo.recommendedVersion = this.lock.getRecommendedVersion();
        lockInfo.installationType = this.lock.installationType;
        try {
            // An IOException from either store is printed and swallowed, so run gives its caller
            // no sign of failure, and a failed save also skips the main-lock update.
            new LockInfoStore(this.activity.getApplicationContext()).saveLockInfo(lockInfo, this.consumer.serverId);
            if (lockInfo.legacyDeviceType != 2) {
                new PersonInfoStore(this.activity.getApplicationContext()).updateMainLockByServerId(this.consumer.serverId, 1);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
