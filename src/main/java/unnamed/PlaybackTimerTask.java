package unnamed;

import android.os.AsyncTask;

import java.util.Date;

import se.evvitor.sttmobile.activity.AudioPlayBackActivity;

/**
 * Shows the running playback time every 500 ms until playing is cleared or the thread is
 * interrupted.
 */
public final class PlaybackTimerTask extends AsyncTask<ElapsedTimer, Long, Void> {

	private boolean playing;
	private AudioPlayBackActivity activity;

	public PlaybackTimerTask(AudioPlayBackActivity argActivity)
	{
		playing = true;
		this.activity = argActivity;
	}

	public static void setPlaying(PlaybackTimerTask task, boolean value) {
		task.playing = value;
	}

	@Override
	protected final Void doInBackground(ElapsedTimer... timers) {
		ElapsedTimer timer = timers[0];

		while (playing) {
			publishProgress(new Date().getTime() - timer.startTime);
			try {
				Thread.sleep(500);
			} catch (InterruptedException e) {
				break;
			}
		}
		return null;
	}

	@Override
	protected final void onProgressUpdate(Long... elapsedTime) {
		super.onProgressUpdate(elapsedTime);

		int minutes = (int)(elapsedTime[0] / 1000 / 60);
		int seconds = (int)(elapsedTime[0] / 1000 % 60);
		AudioPlayBackActivity.getTimeView(activity).setText(String.format("%02d:%02d", Integer.valueOf(minutes), Integer.valueOf(seconds)));
	}
}
