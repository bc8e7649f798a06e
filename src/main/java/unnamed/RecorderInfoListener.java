package unnamed;

import android.media.MediaRecorder;

import se.evvitor.sttmobile.activity.AudioRecordActivity;

/**
 * Ends the recording when the recorder reports that the maximum file size is reached.
 */
public final class RecorderInfoListener implements MediaRecorder.OnInfoListener {
	private AudioRecordActivity activity;

	public RecorderInfoListener(AudioRecordActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onInfo(MediaRecorder mr, int what, int extra) {
		if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_FILESIZE_REACHED) {
			AudioRecordActivity.finishRecording(this.activity);
		}
	}
}
