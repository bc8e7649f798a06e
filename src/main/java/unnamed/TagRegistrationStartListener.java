/*
 * Starts a tag registration: it shows dialog 3, queues timeout message 4 and sends a ResultRequest
 * with the tag id, the visit consumer's server id and the user's personnel id. The answer goes to
 * ConsumerLookupCallback, which continues the chain through RegistrationCallback.
 */
package unnamed;

import android.view.View;

import se.evvitor.sttmobile.activity.TagRegistrationActivity;

public final class TagRegistrationStartListener implements View.OnClickListener {
    final TagRegistrationActivity activity;

    public TagRegistrationStartListener(TagRegistrationActivity tagRegistrationActivity) {
        this.activity = tagRegistrationActivity;
    }

    public final void onClick(View view) {
        this.activity.showDialog(3);
        // Message 4 reports a timeout if no answer arrives within 40 seconds
        TagRegistrationActivity.getCallback(this.activity).sendMessageDelayed(TagRegistrationActivity.getCallback(this.activity).obtainMessage(4), 40000L);
        SessionManager sessionManager = this.activity.getApp();
        // Each reported outcome removes message 4 first, through ConsumerLookupCallback's failure
        // path or RegistrationCallback, so the timeout dialog appears only when no answer arrives
        // in time.
        ConsumerLookupCallback consumerLookupCallback = new ConsumerLookupCallback(this);
        String tagId = TagRegistrationActivity.getTagId(this.activity);
        String consumerServerId = TagRegistrationActivity.getVisit(this.activity).consumer.serverId;
        SessionManager.dm80Client.sendMessage(new ResultRequest(sessionManager, tagId, consumerServerId, sessionManager.getUser().personnelId, consumerLookupCallback));
    }
}
