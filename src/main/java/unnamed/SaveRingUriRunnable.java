/*
 * Background task that writes the current ring URI to its file.
 */
package unnamed;

final class SaveRingUriRunnable implements Runnable {

	@Override
	public final void run() {
		AlarmRingController.saveRingUri();
	}
}
