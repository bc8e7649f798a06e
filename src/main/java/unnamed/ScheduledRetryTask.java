/*
 * TimerTask used by scheduleRetryDefault for the long delay; it runs sendNext on the scheduler's
 * Timer thread.
 */
package unnamed;

import java.util.TimerTask;

final class ScheduledRetryTask extends TimerTask {
	private RegistrationScheduler scheduler;

	ScheduledRetryTask(RegistrationScheduler scheduler) {
		super();
		this.scheduler = scheduler;
	}

	@Override
	public final void run() {
		this.scheduler.sendNext();
	}
}
