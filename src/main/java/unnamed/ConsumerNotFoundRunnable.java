/*
 * Reports a failed consumer lookup on the UI thread: it dismisses the progress dialog if one
 * exists, then shows dialog 1 when the activity is resumed, or otherwise adds an event log entry
 * naming the visit's consumer.
 */
package unnamed;

import se.evvitor.sttmobile.activity.TagRegistrationActivity;
import se.evvitor.sttmobile.log.EventLog;
import se.evvitor.sttmobile.R;

final class ConsumerNotFoundRunnable implements Runnable {
    private ConsumerLookupCallback callback;

    ConsumerNotFoundRunnable(ConsumerLookupCallback consumerLookupCallback) {
        this.callback = consumerLookupCallback;
    }

    public final void run() {
        if (this.callback.parent.activity.progressDialog != null) {
            this.callback.parent.activity.progressDialog.dismiss();
        }
        // When the activity is not resumed, the failure is kept as a log entry instead of a
        // dialog.
        if (TagRegistrationActivity.isResumed(this.callback.parent.activity)) {
            this.callback.parent.activity.showDialog(1);
        } else {
            EventLog.add(this.callback.parent.activity.getString(R.string.tagreg_failed_for) + " "
                    + TagRegistrationActivity.getVisit(this.callback.parent.activity).consumer.getName() + ".");
        }
    }
}
