/*
 * Runnable posted on the scheduler's main-looper handler; it runs one sendNext pass.
 */
package unnamed;

final class RetryRunnable implements Runnable {
	private RegistrationScheduler scheduler;

	RetryRunnable(RegistrationScheduler scheduler) {
		this.scheduler = scheduler;
	}

	@Override
	public final void run() {
		scheduler.sendNext();
		}
	}
