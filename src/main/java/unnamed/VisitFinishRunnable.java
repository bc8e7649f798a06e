/*
 * Closes the visit activity by calling finish, wherever this is posted as a Runnable.
 */
package unnamed;

import se.evvitor.sttmobile.activity.VisitActivity;

public final class VisitFinishRunnable implements Runnable {
    private VisitActivity activity;

    VisitFinishRunnable(VisitActivity activity) {
        this.activity = activity;
    }

    @Override // java.lang.Runnable
    public final void run() {
        this.activity.finish();
    }
}
