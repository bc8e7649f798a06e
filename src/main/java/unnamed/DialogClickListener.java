package unnamed;

import android.content.DialogInterface;

import se.evvitor.sttmobile.activity.AudioPlayBackActivity;

/**
 * OK button of the playback screen's alert: closes the alert, and the screen too when finish is set.
 */
public final class DialogClickListener implements DialogInterface.OnClickListener {
	private AudioPlayBackActivity activity;
	private boolean finish;

	public DialogClickListener(AudioPlayBackActivity activity, boolean finish) {
		this.activity = activity;
		this.finish = finish;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		if (finish) {
			activity.finish();
		}
	}
}
