/*
 * Receives the answer to the RFID check sent by ConsumerLookupCallback. Both outcomes first cancel
 * the pending timeout message 4; on success the returned consumer is stored in the visit and that
 * visit becomes the session's current visit, then the matching report runs on the UI thread.
 */
package unnamed;

import se.evvitor.sttmobile.activity.TagRegistrationActivity;
import se.evvitor.sttmobile.data.ServiceConsumer;

public final class RegistrationCallback implements ConsumerCallback {
    final TagRegistrationActivity activity;

    public RegistrationCallback(TagRegistrationActivity tagRegistrationActivity) {
        this.activity = tagRegistrationActivity;
    }

    public final void onConsumer(ServiceConsumer serviceConsumer) {
        TagRegistrationActivity.getCallback(this.activity).removeMessages(4);
        // The visit is updated before posting, so RegistrationSuccessRunnable's log entry names
        // the returned consumer.
        TagRegistrationActivity.getVisit(this.activity).consumer = serviceConsumer;
        this.activity.getApp().currentVisit = TagRegistrationActivity.getVisit(this.activity);
        this.activity.runOnUiThread(new RegistrationSuccessRunnable(this));
    }

    public final void onFailure() {
        TagRegistrationActivity.getCallback(this.activity).removeMessages(4);
        this.activity.runOnUiThread(new RegistrationFailureRunnable(this));
    }
}
