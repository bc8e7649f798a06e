package unnamed;

import android.media.MediaPlayer;

import se.evvitor.sttmobile.activity.AudioRecordActivity;

/**
 * Stops the playback state of the recording screen when the recording has been played to the end.
 */
public final class PlaybackCompletionListener implements MediaPlayer.OnCompletionListener {
	private AudioRecordActivity activity;

	public PlaybackCompletionListener(AudioRecordActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onCompletion(MediaPlayer mp) {
		AudioRecordActivity.togglePlayback(this.activity);
	}
}
