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
        ConsumerLookupCallback consumerLookupCallback = new ConsumerLookupCallback(this);
        String str = TagRegistrationActivity.getTagId(this.activity);
        String str2 = TagRegistrationActivity.getVisit(this.activity).consumer.serverId;
        SessionManager.dm80Client.sendMessage(new ResultRequest(sessionManager, str, str2, sessionManager.getUser().personnelId, consumerLookupCallback));
    }
}
