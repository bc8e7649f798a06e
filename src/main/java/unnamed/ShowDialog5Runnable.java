/*
 * Posted when loading a lock's configuration fails: on a resumed activity it closes the load
 * progress dialog and shows dialog 5; otherwise it does neither.
 */
package unnamed;

import se.evvitor.sttmobile.activity.LockAdminVisitActivity;

final class ShowDialog5Runnable implements Runnable {
    private LockConfigLoadListener owner;

    ShowDialog5Runnable(LockConfigLoadListener lockConfigLoadListener) {
        this.owner = lockConfigLoadListener;
    }

    @Override
    public final void run() {
        if (LockAdminVisitActivity.isActivityResumed(this.owner.activity)) {
            this.owner.dialog.dismiss();
            this.owner.activity.showDialog(5);
        }
    }
}
