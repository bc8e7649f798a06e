package unnamed;

import android.app.ProgressDialog;

import se.evvitor.sttmobile.activity.AudioRecordActivity;
import se.evvitor.sttmobile.data.RegistrationMessage;

/**
 * Sends a recorded audio note and holds the recording screen and its progress dialog: on ack the
 * screen is marked as sent and closed, otherwise a toast is shown and the dialog dismissed.
 */
public final class DialogActivityHolder extends RegistrationEventMessage {

	AudioRecordActivity activity;
	ProgressDialog dialog;

	public DialogActivityHolder(AudioRecordActivity activity, RegistrationMessage message, ProgressDialog dialog) {
		super(message);
		this.activity = activity;
		this.dialog = dialog;
	}

	@Override
	public final void onAck() {
		AudioRecordActivity.markSent(activity, true);
		dialog.dismiss();
		activity.finish();
	}

	@Override
	public final void onNack() {
		activity.runOnUiThread(new ShowToastRunnable(this));
	}

	@Override
	public final void onCancel() {
		activity.runOnUiThread(new ShowToastRunnable(this));
	}
}
