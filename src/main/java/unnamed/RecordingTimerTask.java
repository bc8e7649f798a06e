/*
 * Background task that publishes the milliseconds elapsed since the given timer's start about
 * every half second while running stays true. The UI thread formats each value as minutes and
 * seconds in the recording activity's time text. Setting running to false or interrupting the
 * thread ends the loop.
 */
package unnamed;

import android.os.AsyncTask;

import java.util.Date;

import se.evvitor.sttmobile.activity.AudioRecordActivity;

public final class RecordingTimerTask extends AsyncTask<ElapsedTimer, Long, Void> {

	public boolean running;
	private AudioRecordActivity activity;

	private RecordingTimerTask(AudioRecordActivity activity)
	{
		running = true;
		this.activity = activity;
	}

	public RecordingTimerTask(AudioRecordActivity activity, byte unused)
	{
		this(activity);
	}

	@Override
	protected final Void doInBackground(ElapsedTimer... timers) {
		ElapsedTimer timer = timers[0];

		while (running)	{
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

		// Example: 125000 ms gives 2 minutes and 5 seconds, shown as 02:05. Minutes are not
		// capped, so 61 minutes shows as 61:00.
		int minutes = (int)(elapsedTime[0] / 1000 / 60);
		int seconds = (int)(elapsedTime[0] / 1000 % 60);
		AudioRecordActivity.getTimeText(activity).setText(String.format("%02d:%02d", Integer.valueOf(minutes), Integer.valueOf(seconds)));
	}
}
