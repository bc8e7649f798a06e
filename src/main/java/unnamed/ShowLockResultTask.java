/*
 * UI-thread task posted by LockMessageCallback.onSuccess. It dismisses the progress dialog, then
 * either stores the lock as pending and shows dialog 1 when an upgrade is recommended, or finishes
 * the activity.
 */
package unnamed;

import se.evvitor.sttmobile.activity.FindlockAndBleActivity;
import se.jalrizo.mobile.lock.Lock;

final class ShowLockResultTask implements Runnable
{
    private LockMessageCallback owner;

    private Lock lock;

    ShowLockResultTask( LockMessageCallback reference, Lock l )
    {
        owner = reference; lock = l;
    }

    public final void run()
    {
        if ( owner.progressDialog.isShowing() ) {
            try {
                owner.progressDialog.dismiss();
            } catch ( Exception ex ) {
                // handled by not crashing
            }
        }

        // The check reads the callback's own lock, while the lock stored as pending is the one
        // given to onSuccess. When the activity is hidden, the lock is still stored but no dialog
        // shows.
        if ( owner.lock.isUpgradeRecommended() ) {
            FindlockAndBleActivity.setPendingLock( owner.activity, lock );
            if ( owner.activity.visible == true ) {
                owner.activity.showDialog( 1 );
            }
        } else {
            owner.activity.finish();
        }
    }
}
