/*
 * Handles the registration timeout, message 4, for a tag registration activity by dismissing its
 * progress dialog and showing dialog 4. Any other message code goes to the default Handler
 * handling.
 */
package unnamed;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

import se.evvitor.sttmobile.activity.TagRegistrationActivity;

public final class TagRegistrationHandler extends Handler {
    /**
     * Holding the activity weakly lets it be collected while a delayed message is still queued; a
     * message arriving after that is dropped.
     */
    private final WeakReference activityRef;

    public TagRegistrationHandler(TagRegistrationActivity tagRegistrationActivity) {
        this.activityRef = new WeakReference(tagRegistrationActivity);
    }

    public final void handleMessage(Message message) {
        TagRegistrationActivity tagRegistrationActivity = (TagRegistrationActivity) this.activityRef.get();
        if (tagRegistrationActivity != null) {
            switch (message.what) {
                case 4:
                    // Any exception thrown while dismissing or showing the dialog is swallowed,
                    // and the message counts as handled.
                    try {
                        if (tagRegistrationActivity.progressDialog != null) {
                            tagRegistrationActivity.progressDialog.dismiss();
                        }
                        tagRegistrationActivity.showDialog(4);
                        return;
                    } catch (Exception unused) {
                        return;
                    }
                default:
                    super.handleMessage(message);
                    return;
            }
        }
    }
}
