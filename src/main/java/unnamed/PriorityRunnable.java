package unnamed;

import android.os.Process;

/**
 * Executes a runnable with background thread priority.
 */

public abstract class PriorityRunnable implements Runnable {

	@Override
	public final void run() {
		Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
		onRun();
	}

	public abstract void onRun();
}
