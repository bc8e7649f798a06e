/*
 * Listener for a message refresh on the message list screen that holds that screen and its
 * progress dialog. Each callback posts its work through runOnUiThread, so the dialog and list are
 * touched on the UI thread. Success refreshes the list, and failure only closes the dialog.
 */
package unnamed;

import android.app.ProgressDialog;

import se.evvitor.sttmobile.activity.TesMessageListActivity;

public final class ProgressCallback implements NewMessagesListener {
	/**
	 * Package-visible so the posted tasks can reach the screen and the dialog.
	 */
	final TesMessageListActivity activity;
	final ProgressDialog dialog;

	public ProgressCallback(final TesMessageListActivity activity, final ProgressDialog dialog) {
		this.activity = activity;
		this.dialog = dialog;
	}

	@Override
	public final void onRefreshed() {
		this.activity.runOnUiThread(new OnMessagesRefreshedTask(this));
	}

	@Override
	public final void onRefreshFailed() {
		this.activity.runOnUiThread(new DismissProgressTask(this));
	}
}
