/*
 * Runs on the UI thread after messages were refreshed. It turns app notifications off, closes the
 * progress dialog only if the list screen is resumed, and tells the list adapter to reload its
 * messages.
 */
package unnamed;

import se.evvitor.sttmobile.activity.TesMessageListActivity;

final class OnMessagesRefreshedTask implements Runnable {
	private ProgressCallback callback;

	OnMessagesRefreshedTask(final ProgressCallback callback) {
		this.callback = callback;
	}

	@Override
	public final void run() {
		this.callback.activity.getApp().setNotifyEnabled(false);
		// When the screen is not resumed the dismiss is skipped, but the adapter refresh below
		// still happens.
		if (TesMessageListActivity.isResumed(this.callback.activity)) {
			this.callback.dialog.dismiss();
		}
		TesMessageListActivity.getAdapter(this.callback.activity)
				.refreshMessages();
	}
}
