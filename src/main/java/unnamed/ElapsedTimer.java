/*
 * Records the wall-clock time when it is built and reports the milliseconds elapsed since then.
 * RecordingTimerTask reads startTime directly.
 */
package unnamed;

import java.util.Date;

public final class ElapsedTimer {

	long startTime;

	public ElapsedTimer()
	{
		this.startTime = new Date().getTime();
	}

	public final long getElapsedTime() {
		return new Date().getTime() - this.startTime;
	}
}
