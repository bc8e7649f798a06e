/*
 * Dismisses the progress dialog held by a ProgressCallback, which posts this task when a message
 * refresh fails.
 */
package unnamed;

final class DismissProgressTask implements Runnable {
	private ProgressCallback callback;

	DismissProgressTask(final ProgressCallback callback) {
		this.callback = callback;
	}

	@Override
	public final void run() {
		this.callback.dialog.dismiss();
	}
}
