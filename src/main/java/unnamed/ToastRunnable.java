/*
 * Shows the revoked message as a long Toast using the application context. Toast needs a thread
 * with a Looper, so the runnable is meant to be posted to one.
 */
package unnamed;

import android.widget.Toast;

import se.evvitor.sttmobile.ApplicationState;
import se.evvitor.sttmobile.R;

final class ToastRunnable implements Runnable {

    private AlarmMonitor owner;

    ToastRunnable(AlarmMonitor owner)
    {

    }

    @Override
    public final void run() {
        Toast.makeText(ApplicationState.getContext(), ApplicationState.getContext().getText(R.string
            .revoked_message), Toast.LENGTH_LONG).show();
    }
}
