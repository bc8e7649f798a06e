/*
 * Shows a long failure toast for lock registration; it uses the application context, so the toast
 * is not tied to the activity's window.
 */
package unnamed;

import se.evvitor.sttmobile.R;

import android.widget.Toast;

final class FailureToastRunnable implements Runnable {
    private LockConfigListener owner;

    FailureToastRunnable(LockConfigListener lockConfigListener) {
        this.owner = lockConfigListener;
    }

    @Override
    public final void run() {
        Toast.makeText(this.owner.activity.getApplicationContext(), R.string.REGISTER_LOCK_FAILURE, Toast.LENGTH_LONG).show();
    }
}
