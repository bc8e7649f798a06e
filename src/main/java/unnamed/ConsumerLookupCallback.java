/*
 * Handles the answer to the lookup request sent by TagRegistrationStartListener. On success it
 * sends an RfidCheckRequest through the shared client, with a RegistrationCallback for the next
 * answer; on failure it cancels the pending timeout message 4 and posts the failure report to the
 * UI thread.
 */
package unnamed;

import se.evvitor.sttmobile.activity.TagRegistrationActivity;
import se.evvitor.sttmobile.data.ServiceConsumer;

final class ConsumerLookupCallback implements ConsumerCallback {
    final TagRegistrationStartListener parent;

    ConsumerLookupCallback(TagRegistrationStartListener tagRegistrationStartListener) {
        this.parent = tagRegistrationStartListener;
    }

    /**
     * Builds the request from the visit consumer's server id, passed in two argument positions,
     * and the activity's tag id.
     */
    public final void onConsumer(ServiceConsumer serviceConsumer) {
        TagRegistrationActivity tagRegistrationActivity = this.parent.activity;
        SessionManager sessionManager = tagRegistrationActivity.getApp();
        RegistrationCallback registrationCallback = new RegistrationCallback(tagRegistrationActivity);
        String consumerServerId = tagRegistrationActivity.visit.consumer.serverId;
        String tagId = tagRegistrationActivity.tagId;
        SessionManager.dm80Client.sendMessage(new RfidCheckRequest(sessionManager, consumerServerId, tagId, consumerServerId, registrationCallback));
    }

    /**
     * Removing message 4 first stops the timeout handler from also showing its dialog after this
     * failure is reported.
     */
    public final void onFailure() {
        TagRegistrationActivity.getCallback(this.parent.activity).removeMessages(4);
        this.parent.activity.runOnUiThread(new ConsumerNotFoundRunnable(this));
    }
}
