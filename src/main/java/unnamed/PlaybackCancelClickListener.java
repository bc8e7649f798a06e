package unnamed;

import android.view.View;

import se.evvitor.sttmobile.activity.AudioPlayBackActivity;

/**
 * The cancel button leaves the playback screen as the back key does: playback stopped, the
 * downloaded file deleted.
 */
public final class PlaybackCancelClickListener implements View.OnClickListener {
	private AudioPlayBackActivity activity;

	public PlaybackCancelClickListener(AudioPlayBackActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		this.activity.onBackPressed();
	}
}
