package unnamed;

import android.content.Intent;

import java.util.Iterator;
import java.util.Vector;

import se.evvitor.sttmobile.activity.LockAdminVisitActivity;
import se.evvitor.sttmobile.ble.ConfigurationActivity;
import se.evvitor.sttmobile.data.LockInfo;

/**
 * Sorts scan results into two activity lists and starts the next step. Entries from earlier calls
 * stay, as nothing here clears the lists.
 */
public final class LockAdminScanResultListener implements SearchCallback {
    final LockAdminVisitActivity activity;

    public LockAdminScanResultListener(LockAdminVisitActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onLocksFound(Vector locks) {
        this.activity.runOnUiThread(new ClearDialogRunnable(this));
        if (locks.isEmpty()) {
            this.activity.runOnUiThread(new ShowDialog4Runnable(this));
            return;
        }
        Iterator it = locks.iterator();
        while (it.hasNext()) {
            LockInfo lockInfo = (LockInfo) it.next();
            // Device type 3 is tracked by address, all others by LockInfo equality. Both lists
            // skip duplicates.
            if (lockInfo.legacyDeviceType == 3) {
                if (!LockAdminVisitActivity.getAddressList(this.activity).contains(lockInfo.address)) {
                    LockAdminVisitActivity.getAddressList(this.activity).add(lockInfo.address);
                }
            } else if (!LockAdminVisitActivity.getLockList(this.activity).contains(lockInfo)) {
                LockAdminVisitActivity.getLockList(this.activity).add(lockInfo);
            }
        }
        // Addresses take precedence: if any are listed, the configuration screen opens with
        // request code 124 and no lock search starts in this call.
        if (!LockAdminVisitActivity.getAddressList(this.activity).isEmpty()) {
            Intent intent = new Intent(this.activity, ConfigurationActivity.class);
            intent.putStringArrayListExtra(ConfigurationActivity.deviceListExtraKey, LockAdminVisitActivity.getAddressList(this.activity));
            intent.putExtra("configurationaction", 27);
            this.activity.startActivityForResult(intent, 124);
        } else if (!LockAdminVisitActivity.getLockList(this.activity).isEmpty()) {
            LockAdminVisitActivity.startLockSearch(this.activity, locks);
        }
    }

    @Override
    public final void onSearchCompleted() {
        this.activity.runOnUiThread(new ResetDialogRunnable(this));
    }
}
