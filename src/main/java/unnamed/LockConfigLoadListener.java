/*
 * Callback for reading a lock's configuration: on success it copies the basic and extended
 * configuration into both the held lock and the activity's static state, then posts
 * LockConfigUpdater to fill the form; on failure it posts ShowDialog5Runnable.
 */
package unnamed;

import android.app.ProgressDialog;

import se.evvitor.sttmobile.activity.LockAdminVisitActivity;
import se.jalrizo.mobile.lock.Lock;

public final class LockConfigLoadListener implements LockOperationCallback {
    final LockAdminVisitActivity activity;
    private Lock lock;
    final ProgressDialog dialog;

    public LockConfigLoadListener(LockAdminVisitActivity activity, Lock lock, ProgressDialog progressDialog) {
        this.activity = activity;
        this.lock = lock;
        this.dialog = progressDialog;
    }

    @Override
    public final void onSuccess(Lock lock) {
        // These copies must come before the updater is posted, because it reads both the held lock
        // and the activity's static configuration.
        this.lock.setLockConfiguration(lock.lockConfiguration());
        LockAdminVisitActivity.setLockConfig(lock.lockConfiguration());
        this.lock.setExtendedLockConfiguration(lock.extendedlockConfiguration());
        LockAdminVisitActivity.setExtendedLockConfig(lock.extendedlockConfiguration());
        LockAdminVisitActivity.setSharedSettings(lock.lockFirmwareVersion());
        this.activity.runOnUiThread(new LockConfigUpdater(this, lock));
    }

    @Override
    public final void onFailure(Lock lock, int i) {
        this.activity.runOnUiThread(new ShowDialog5Runnable(this));
    }
}
