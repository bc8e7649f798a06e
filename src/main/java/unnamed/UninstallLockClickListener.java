/*
 * Dialog button handler that uninstalls the current lock for the visit's service consumer and
 * deletes the lock's stored info by address. For device types other than 2, it also sets the
 * consumer's main lock record to 0. When the activity was launched from home, it returns RESULT_OK
 * with removal flags, clears the current lock and finishes.
 */
package unnamed;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

import se.evvitor.sttmobile.activity.LockAdminVisitActivity;
import se.evvitor.sttmobile.data.ServiceConsumer;
import se.jalrizo.mobile.lock.Lock;

public final class UninstallLockClickListener implements DialogInterface.OnClickListener {

    private LockAdminVisitActivity activity;

    public UninstallLockClickListener(LockAdminVisitActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
        Lock currentLock = LockAdminVisitActivity.getCurrentLock();
        ServiceConsumer consumer = this.activity.getApp().currentVisit.consumer;
        currentLock.unInstallLockInTes(consumer, this.activity.getApp(), new NoOpLockListener(this.activity));
        new LockInfoStore(this.activity.getApplicationContext()).deleteLockInfoByAddress(LockAdminVisitActivity.currentLock.lockAddress);
        // Device type 2 locks leave the person's main lock record untouched.
        if (LockAdminVisitActivity.currentLock.getDeviceType() != 2) {
            new PersonInfoStore(this.activity.getApplicationContext()).updateMainLockByServerId(consumer.serverId, 0);
        }
        // When not launched from home, the activity stays open and currentLock still refers to the
        // removed lock.
        if (this.activity.launchedFromHome) {
            Intent returnIntent = new Intent();
            if (this.activity.batteryChanged) {
                // batterychange is added only when the battery was changed, while lockremoval is
                // always true in this result.
                returnIntent.putExtra("batterychange", true);
            }
            returnIntent.putExtra("lockremoval", true);
            this.activity.setResult(Activity.RESULT_OK, returnIntent);
            LockAdminVisitActivity.currentLock = null;
            this.activity.finish();
        }
    }
}
