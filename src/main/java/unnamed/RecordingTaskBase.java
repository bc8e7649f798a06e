package unnamed;

import se.evvitor.sttmobile.R;

import android.app.Activity;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.ImageButton;

import java.io.IOException;

/**
 * Click listener of a play button for a recording on the server: a click fetches the recording
 * into RelayMessages.getRelayPath() and plays it, a click while it plays stops it. Subclasses show
 * the states: onFinish when a click asks for the recording, onStart when it has arrived (called on
 * the connection's thread), onStop when the loading is over.
 */
public abstract class RecordingTaskBase implements View.OnClickListener {

	protected final SessionManager app;
	protected final Activity activity;
	protected final ImageButton playButton;
	private MediaPlayer player;

	public RecordingTaskBase(SessionManager app, Activity activity, ImageButton playButton) {
		this.app = app;
		this.activity = activity;
		this.playButton = playButton;
	}

	@Override
	public final void onClick(View v) {
		if (player != null) {
			stopPlayback();
		} else {
			onFinish();
		}
	}

	protected abstract void onStart();

	protected abstract void onStop();

	protected abstract void onFinish();

	/**
	 * Requests the recording; it is played when it has been written, and onStop runs on the UI
	 * thread in every case.
	 */
	protected final void startPlayback(int attachmentId) {
		SessionManager.getDm80Client().sendMessage(new RecordingFileWriter(attachmentId) {
			@Override
			public void onFileWritten() {
				onStart();
				activity.runOnUiThread(new Runnable() {
					public void run() {
						onStop();
						play();
					}
				});
			}

			@Override
			public void onNoData() {
				finishLoad();
			}

			@Override
			public void onDropped() {
				finishLoad();
			}

			@Override
			public void onCancel() {
				finishLoad();
			}
		});
	}

	private void finishLoad() {
		activity.runOnUiThread(new Runnable() {
			public void run() {
				onStop();
			}
		});
	}

	private void play() {
		player = new MediaPlayer();
		try {
			player.setDataSource(RelayMessages.getRelayPath());
			player.prepare();
			player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				public void onCompletion(MediaPlayer mp) {
					stopPlayback();
				}
			});
			player.start();
			playButton.setImageResource(R.drawable.audio_stop);
		} catch (IOException e) {
			MessageLog.logError("Recording could not be played", e);
			stopPlayback();
		}
	}

	private void stopPlayback() {
		if (player != null) {
			player.release();
			player = null;
		}
		playButton.setImageResource(R.drawable.audio_play);
	}
}
