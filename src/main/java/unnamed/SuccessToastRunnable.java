/*
 * Shows a short success toast for lock registration through the application context;
 * LockConfigListener.onSuccess posts it onto the UI thread.
 */
package unnamed;

import se.evvitor.sttmobile.R;

import android.widget.Toast;

final class SuccessToastRunnable implements Runnable {
    private LockConfigListener owner;

    SuccessToastRunnable(LockConfigListener lockConfigListener) {
        this.owner = lockConfigListener;
    }

    @Override
    public final void run() {
        Toast.makeText(this.owner.activity.getApplicationContext(), R.string.REGISTER_LOCK_SUCCESS, Toast.LENGTH_SHORT).show();
    }
}
