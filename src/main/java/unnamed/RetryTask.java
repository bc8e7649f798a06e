/*
 * TimerTask used by scheduleRetryAfter; it runs sendNext on the scheduler's Timer thread.
 */
package unnamed;

import java.util.TimerTask;

final class RetryTask extends TimerTask {
	private RegistrationScheduler scheduler;

	RetryTask(RegistrationScheduler scheduler) {
		super();
		this.scheduler = scheduler;
	}

	@Override
	public final void run() {
		this.scheduler.sendNext();
	}
}
