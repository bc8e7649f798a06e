package unnamed;

import android.app.AlertDialog;
import android.app.ProgressDialog;

import se.evvitor.sttmobile.activity.UppgradeActivity;
import se.jalrizo.mobile.commonlock.FirmwareVersion;
import se.jalrizo.mobile.lock.Lock;

/**
 * Listener for a firmware upgrade of a lock found by UppgradeActivity: UpgradeCallback that also
 * records each installed version (the lock's address in upgradedLocks and a line "address;version"
 * in the activity's upgrade log); the result dialog's button only closes it.
 */
public final class FoundLockUpgradeCallback extends UpgradeCallback {
    private final UppgradeActivity upgradeActivity;
    private FoundLock foundLock;

    public FoundLockUpgradeCallback(UppgradeActivity activity, FoundLock foundLock, Lock lock,
            ProgressDialog upgradeDialog, ProgressDialog waitDialog, AlertDialog resultDialog) {
        super(activity, activity.getApp(), lock, upgradeDialog, waitDialog, resultDialog, null, null);
        this.upgradeActivity = activity;
        this.foundLock = foundLock;
    }

    @Override
    public final void onFirmwareAvailable(FirmwareVersion firmwareVersion) {
        if (!upgradeActivity.upgradedLocks.contains(foundLock.address)) {
            upgradeActivity.upgradedLocks.add(foundLock.address);
        }
        UppgradeActivity.writeLog(upgradeActivity, foundLock.address + ";" + firmwareVersion + "\n");
        super.onFirmwareAvailable(firmwareVersion);
    }
}
