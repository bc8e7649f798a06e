/*
 * Binds an attachment loader to a message screen. When a load is requested, it turns the screen's
 * loading state on and loads the attachment id of the screen's current message. When the load
 * finishes, it turns that state off again.
 */
package unnamed;

import android.app.Activity;
import android.widget.ImageButton;

import se.evvitor.sttmobile.activity.TesMessageActivity;

public final class AttachmentTask extends AttachmentLoader {
	private TesMessageActivity activity;

	public AttachmentTask(final TesMessageActivity activity,
			final SessionManager sessionManager, final Activity activity2,
			final ImageButton imageButton) {
		super(sessionManager, activity2, imageButton);
		this.activity = activity;
	}

	@Override
	protected final void onLoadFinished() {
		TesMessageActivity.setLoadingState(this.activity, false);
	}

	@Override
	protected final void onLoadRequested() {
		TesMessageActivity.setLoadingState(this.activity, true);
		// The attachment id is read at request time, so whichever message the screen holds at that
		// moment decides what loads.
		this.loadAttachment(TesMessageActivity.getMessage(this.activity).attachmentId);
	}
}
