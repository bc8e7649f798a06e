/*
 * Callback whose outcomes are shown on the UI thread: onSuccess posts ShowFailureRunnable, which
 * shows dialog 3 and a command-failure status, and onFailure posts FailureToastShower.
 */
package unnamed;

import se.evvitor.sttmobile.activity.LockAdminVisitActivity;
import se.jalrizo.mobile.lock.Lock;

public final class LockFailureListener implements LockOperationCallback {
    final LockAdminVisitActivity activity;

    public LockFailureListener(LockAdminVisitActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onSuccess(Lock lock) {
        this.activity.runOnUiThread(new ShowFailureRunnable(this));
    }

    @Override
    public final void onFailure(Lock lock, int i) {
        this.activity.runOnUiThread(new FailureToastShower(this));
    }
}
