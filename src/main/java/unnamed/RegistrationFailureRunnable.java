/*
 * Reports a failed tag registration on the UI thread: it dismisses the progress dialog if present,
 * then shows dialog 1 when the activity is resumed, or adds an event log entry naming the visit's
 * consumer otherwise.
 */
package unnamed;

import se.evvitor.sttmobile.activity.TagRegistrationActivity;
import se.evvitor.sttmobile.log.EventLog;
import se.evvitor.sttmobile.R;

final class RegistrationFailureRunnable implements Runnable {
    private RegistrationCallback callback;

    RegistrationFailureRunnable(RegistrationCallback registrationCallback) {
        this.callback = registrationCallback;
    }

    public final void run() {
        if (this.callback.activity.progressDialog != null) {
            this.callback.activity.progressDialog.dismiss();
        }
        // When the activity is not resumed, the failure is kept as a log entry instead of a
        // dialog.
        if (TagRegistrationActivity.isResumed(this.callback.activity)) {
            this.callback.activity.showDialog(1);
        } else {
            EventLog.add(this.callback.activity.getString(R.string.tagreg_failed_for) + " "
                    + TagRegistrationActivity.getVisit(this.callback.activity).consumer.getName() + ".");
        }
    }
}
