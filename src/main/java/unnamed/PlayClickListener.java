package unnamed;

import android.view.View;

import se.evvitor.sttmobile.activity.AudioPlayBackActivity;

/**
 * The play button starts the playback, or stops it while it runs.
 */
public final class PlayClickListener implements View.OnClickListener {
	private AudioPlayBackActivity activity;

	public PlayClickListener(AudioPlayBackActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		AudioPlayBackActivity.togglePlayback(this.activity);
	}
}
