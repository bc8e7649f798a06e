/*
 * Delayed handler task that stops the controller's looping alarm ring.
 */
package unnamed;

final class StopRingRunnable implements Runnable {
	private AlarmRingController player;

	StopRingRunnable(AlarmRingController player2) {
		this.player = player2;
	}

	@Override
	public final void run() {
		player.stopRinging();
	}
}
