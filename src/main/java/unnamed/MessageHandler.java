package unnamed;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import se.evvitor.sttmobile.activity.AudioPlayBackActivity;

/**
 * Handles the end of the audio download on the UI thread: played when it arrived, an alert when
 * it failed or took more than 30 seconds. Only the first of these acts, while the progress dialog
 * still shows.
 */
public final class MessageHandler extends Handler {

	static final int MESSAGE_TIMEOUT = 1;
	static final int MESSAGE_DOWNLOADED = 2;
	static final int MESSAGE_FAILED = 3;

	private AudioPlayBackActivity activity;

	public MessageHandler(AudioPlayBackActivity activity) {
		super(Looper.getMainLooper());
		this.activity = activity;
	}

	@Override
	public final void handleMessage(Message msg) {
		removeMessages(MESSAGE_TIMEOUT);
		if (!AudioPlayBackActivity.dismissProgress(activity)) {
			return;
		}
		switch (msg.what) {
		case MESSAGE_DOWNLOADED:
			AudioPlayBackActivity.togglePlayback(activity);
			break;
		case MESSAGE_FAILED:
			AudioPlayBackActivity.deleteFile(activity);
			AudioPlayBackActivity.showAlert(activity, "Meddelandet kunde inte hämtas.", true);
			break;
		default:
			AudioPlayBackActivity.showAlert(activity, "Hämtningen av meddelandet tog för lång tid.", true);
			break;
		}
	}
}
