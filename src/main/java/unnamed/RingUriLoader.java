/*
 * Background task that loads the saved ring URI from its file into the controller's static field.
 */
package unnamed;

final class RingUriLoader implements Runnable {
	private AlarmRingController player;

	RingUriLoader(AlarmRingController player2) {
		this.player = player2;
	}

	@Override
	public final void run() {
		player.ringUri = player.loadRingUri();
	}
}
