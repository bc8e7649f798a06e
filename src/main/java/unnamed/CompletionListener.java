package unnamed;

import android.media.MediaPlayer;

import se.evvitor.sttmobile.activity.AudioPlayBackActivity;

/**
 * Stops the playback state of the playback screen when the message has been played to the end.
 */
public final class CompletionListener implements MediaPlayer.OnCompletionListener {
	private AudioPlayBackActivity activity;

	public CompletionListener(AudioPlayBackActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onCompletion(MediaPlayer mp) {
		AudioPlayBackActivity.togglePlayback(this.activity);
	}
}
