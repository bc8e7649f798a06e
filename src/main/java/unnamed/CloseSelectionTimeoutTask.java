/*
 * Timeout runnable for the team selection screen: if the screen is still visible and its progress
 * dialog is still showing, it dismisses the dialog and finishes the screen with a cancelled
 * result.
 */
package unnamed;

import se.evvitor.sttmobile.activity.TeamSelectionActivity;
import android.app.Activity;

public final class CloseSelectionTimeoutTask implements Runnable {
	private TeamSelectionActivity activity;

	public CloseSelectionTimeoutTask(final TeamSelectionActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		// Both checks keep a late run from acting once the screen is hidden or the dialog was
		// already dismissed.
		if (this.activity.visible && this.activity.progressDialog.isShowing()) {
			this.activity.progressDialog.dismiss();
			this.activity.setResult(Activity.RESULT_CANCELED);
			this.activity.finish();
		}
	}
}
