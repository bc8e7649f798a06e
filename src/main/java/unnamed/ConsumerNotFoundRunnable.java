package unnamed;

import se.evvitor.sttmobile.activity.TagRegistrationActivity;
import se.evvitor.sttmobile.log.EventLog;

final class ConsumerNotFoundRunnable implements Runnable {
    private ConsumerLookupCallback callback;

    ConsumerNotFoundRunnable(ConsumerLookupCallback consumerLookupCallback) {
        this.callback = consumerLookupCallback;
    }

    public final void run() {
        if (this.callback.parent.activity.progressDialog != null) {
            this.callback.parent.activity.progressDialog.dismiss();
        }
        if (TagRegistrationActivity.isResumed(this.callback.parent.activity)) {
            this.callback.parent.activity.showDialog(1);
        } else {
            EventLog.add(this.callback.parent.activity.getString(2131165464) + " "
                    + TagRegistrationActivity.getVisit(this.callback.parent.activity).consumer.getName() + ".");
        }
    }
}
