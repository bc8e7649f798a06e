/*
 * Lock operation callback that ignores both outcomes; the constructor drops the activity it is
 * given, so the field stays null.
 */
package unnamed;

import se.evvitor.sttmobile.activity.LockAdminVisitActivity;
import se.jalrizo.mobile.lock.Lock;

public final class NoOpLockListener implements LockOperationCallback {
    private LockAdminVisitActivity activity;

    public NoOpLockListener(LockAdminVisitActivity activity) {
    }

    @Override
    public final void onSuccess(Lock lock) {
    }

    @Override
    public final void onFailure(Lock lock, int i) {
    }
}
