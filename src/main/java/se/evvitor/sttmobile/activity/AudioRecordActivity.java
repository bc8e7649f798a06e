/*
 * Records a short voice clip to the file at RelayMessages.getRecordPath(), lets the user play it
 * back, and sends it through the SessionManager client. Recording starts in onStart, after any
 * earlier file is deleted, and a RecordingTimerTask updates the elapsed time shown in timeText.
 * The fields recording and playing decide what the play button does. The activity always finishes
 * in onPause, so a clip lives only while the screen stays in front. The static entry points let
 * the recorder, player and timer helpers, which hold only the activity, stop the timer, end
 * recording or playback, and mark the clip as sent.
 */
package se.evvitor.sttmobile.activity;

import android.app.ProgressDialog;
import android.graphics.PorterDuff;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;

import se.evvitor.sttmobile.R;
import se.evvitor.sttmobile.data.RegistrationMessage;

import unnamed.DialogActivityHolder;
import unnamed.ElapsedTimer;
import unnamed.MessageLog;
import unnamed.PlaybackCompletionListener;
import unnamed.RecorderInfoListener;
import unnamed.RelayMessages;
import unnamed.RecordingTimerTask;
import unnamed.SessionManager;

/**
 * This is the Activity corresponds to the voice chat-view.
 */
public class AudioRecordActivity extends SttMobileActivity implements
		android.view.View.OnClickListener {
	private static final String TAG = "AudioRecordActivity";
	private ImageButton playButton;
	private ImageButton sendButton;
	private TextView timeText;
	private TextView statusText;
	private MediaRecorder recorder;
	private MediaPlayer player;
	private String savedTime;
	private RecordingTimerTask timerTask = null;
	private boolean recording = true;
	private boolean playing = false;
	private boolean sent = false;

	// Entry points used by the listeners and the timer task
	public static void cancelTimer(AudioRecordActivity activity) {
		activity.stopTimer();
	}

	public static boolean markSent(AudioRecordActivity activity, boolean value) {
		activity.sent = true;
		return true;
	}

	public static void togglePlayback(AudioRecordActivity activity) {
		activity.onPlayClicked();
	}

	public static void finishRecording(AudioRecordActivity activity) {
		activity.onRecordingStopped();
	}

	public static TextView getTimeText(AudioRecordActivity activity) {
		return activity.timeText;
	}

	/**
	 * Clears the task's running flag before cancelling it, then drops the reference so a repeat
	 * call does nothing.
	 */
	private void stopTimer() {
		if (timerTask != null) {
			timerTask.running = false;
			timerTask.cancel(true);
			timerTask = null;
		}
	}

	private void startPlayback() {
		player = new MediaPlayer();
		try {
			player.setDataSource(RelayMessages.getRecordPath());
			player.prepare();
			player.start();
			player.setOnCompletionListener(new PlaybackCompletionListener(this));
		} catch (IOException e) {
			Log.e(TAG, "prepare() failed");
		}
		playing = true;
	}

	private void stopPlayback() {
		if (playing) {
			stopTimer();
			playButton.setImageResource(R.drawable.audio_play);
			playing = false;
			player.release();
			player = null;
		}
	}

	/**
	 * Releases any previous recorder, then writes mono audio at 4750 bits per second, capped at
	 * 0x19000 = 102400 bytes. The info listener receives the recorder's info events, such as
	 * reaching that size.
	 */
	private void startRecording() {
		if (recorder != null) {
			recorder.stop();
			recorder.release();
		}
		recorder = new MediaRecorder();
		recorder.setAudioSource(1);
		recorder.setOutputFormat(1);
		recorder.setOutputFile(RelayMessages.getRecordPath());
		recorder.setAudioEncoder(1);
		recorder.setAudioChannels(1);
		recorder.setAudioEncodingBitRate(4750);
		recorder.setMaxFileSize(0x19000L);
		recorder.setOnInfoListener(new RecorderInfoListener(this));
		try {
			recorder.prepare();
		} catch (IOException ioexception) {
			Log.e(TAG, "prepare() failed");
			recorder.release();
			recorder = null;
			recording = false;
			return;
		}
		recorder.start();
		recording = true;
	}

	private void stopRecording() {
		// The recording guard keeps a second call, or a call after the listener already ended
		// recording, from stopping a released recorder.
		if (recording) {
			recorder.stop();
			recorder.release();
			recorder = null;
			onRecordingStopped();
		}
	}

	/**
	 * This is the end-of-recording path shared by stopRecording and finishRecording. It releases a
	 * recorder that is still held and enables the send button. It also saves the elapsed time in
	 * savedTime, so stopping playback later can restore the clip length.
	 */
	private void onRecordingStopped() {
		recording = false;
		if (recorder != null) {
			recorder.release();
			recorder = null;
		}
		sendButton.setEnabled(true);
		sendButton.getBackground().setColorFilter(null);
		stopTimer();
		savedTime = timeText.getText().toString();
		playButton.setImageResource(R.drawable.audio_play);
		statusText.setTextColor(-16777216);
		statusText.setText(getString(R.string.recording_stopped));
	}

	public void onStart() {
		super.onStart();
		sent = false;
		// Deleting first means each visit records a fresh file and drops any earlier unsent clip.
		deleteRecordingFile();
		startRecording();
		if (!recording) {
			finish();
			return;
		}
		timeText.setText("00:00");
		// A new timer task counts from zero, and send stays disabled until onRecordingStopped
		// enables it.
		timerTask = new RecordingTimerTask(this, (byte) 0);
		timerTask.execute(new ElapsedTimer[] { new ElapsedTimer() });
		sendButton.setEnabled(false);
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.voice_record);
		playButton = (ImageButton) findViewById(R.id.play);
		sendButton = (ImageButton) findViewById(R.id.sendButton);
		Button deleteButton = (Button) findViewById(R.id.deleteButton);
		timeText = (TextView) findViewById(R.id.timeDisplay);
		timeText.setText("00:00");
		statusText = (TextView) findViewById(R.id.statusText);
		playButton.setOnClickListener(this);
		sendButton.setOnClickListener(this);
		deleteButton.setOnClickListener(this);
		sendButton.getBackground().setColorFilter(0xffcccccc,
				android.graphics.PorterDuff.Mode.SRC_IN);
	}

	public void onPause() {
		super.onPause();
		stopRecording();
		stopPlayback();
		// sent is set only through markSent, so any pause before a send finished shows this toast.
		if (!sent) {
			Toast.makeText(getApplicationContext(), R.string.recording_not_sent, Toast.LENGTH_LONG).show();
		}
		finish();
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.play:
			onPlayClicked();
			break;
		case R.id.deleteButton:
			discardRecording();
			break;
		case R.id.sendButton:
			// The progress dialog is indeterminate and can't be cancelled. A RuntimeException from
			// building the message is reported as the maximum size and closes the dialog;
			// otherwise DialogActivityHolder carries this activity, the message and the dialog to
			// the client.
			stopPlayback();
			ProgressDialog progressDialog = ProgressDialog.show(this, "",
					getString(R.string.recording_sending), true, false);
			RegistrationMessage m;
			try {
				m = RelayMessages.createRecordingRelay(getApp());
			} catch (RuntimeException e) {
				progressDialog.dismiss();
				Toast.makeText(this, "Recording reached max size.", Toast.LENGTH_SHORT).show();
				MessageLog.logError("Recording reached max size", e);
				break;
			}
			getApp();
			SessionManager.getDm80Client()
					.sendMessage(new DialogActivityHolder(this, m, progressDialog));

			break;
		default:
			break;
		}
	}

	/**
	 * This path is used by both the delete button and back, and the file is removed after
	 * recording and playback stop so nothing still holds it.
	 */
	private void discardRecording() {
		stopRecording();
		stopPlayback();
		deleteRecordingFile();
		finish();
	}

	private void onPlayClicked() {
		// Playback starts only when the activity is neither recording nor playing, with its own
		// timer restarted from zero.
		if (!recording && !playing) {
			playButton.setImageResource(R.drawable.audio_stop);
			timeText.setText("00:00");
			timerTask = new RecordingTimerTask(this, (byte) 0);
			timerTask.execute(new ElapsedTimer[] { new ElapsedTimer() });
			statusText.setText(getString(R.string.recording_playing));
			player = new MediaPlayer();
			try {
				player.setDataSource(RelayMessages.getRecordPath());
				player.prepare();
				player.start();
				player.setOnCompletionListener(new PlaybackCompletionListener(this));
			} catch (IOException e) {
				Log.e(TAG, "prepare() failed");
			}
			playing = true;
		} else {
			// Otherwise both are stopped, so tapping play while recording ends the recording, and
			// the saved clip length replaces the playback time.
			stopRecording();
			stopPlayback();
			statusText.setText(getString(R.string.recording_stopped));
			timeText.setText(savedTime);
		}
	}

	private void restartRecording() {
		deleteRecordingFile();
		if (recorder != null) {
			recorder.stop();
			recorder.release();
		}
		recorder = new MediaRecorder();
		recorder.setAudioSource(1);
		recorder.setOutputFormat(1);
		recorder.setOutputFile(RelayMessages.getRecordPath());
		recorder.setAudioEncoder(1);
		recorder.setAudioChannels(1);
		recorder.setAudioEncodingBitRate(4750);
		recorder.setMaxFileSize(0x19000L);
		recorder.setOnInfoListener(new RecorderInfoListener(this));
		try {
			recorder.prepare();
		} catch (IOException ioexception) {
			Log.e(TAG, "prepare() failed");
		}
		recorder.start();
		recording = true;
		timeText.setText("00:00");
		timerTask = new RecordingTimerTask(this, (byte) 0);
		timerTask.execute(new ElapsedTimer[] { new ElapsedTimer() });
		sendButton.setEnabled(false);
	}

	private static void deleteRecordingFile() {
		new File(RelayMessages.getRecordPath()).delete();
	}

	private void sendRecording() {
		stopPlayback();
		ProgressDialog progressDialog = ProgressDialog.show(this, "",
				getString(R.string.recording_sending), true, false);
		RegistrationMessage m;
		try {
			m = RelayMessages.createRecordingRelay(getApp());
		} catch (RuntimeException e) {
			progressDialog.dismiss();
			Toast.makeText(this, "Recording reached max size.", Toast.LENGTH_SHORT).show();
			MessageLog.logError("Recording reached max size", e);
			return;
		}
		getApp();
		SessionManager.getDm80Client()
				.sendMessage(new DialogActivityHolder(this, m, progressDialog));
	}

	public void onBackPressed() {
		// Discarding first stops the recorder and player before the base class finishes the
		// activity.
		discardRecording();
		super.onBackPressed();
	}
}
