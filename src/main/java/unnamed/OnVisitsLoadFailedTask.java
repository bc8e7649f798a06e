/*
 * Runs on the UI thread when visit loading reports an error. It cancels the pending timeout
 * runnable on the team selection screen's shared handler, clears those shared references and the
 * syncing flag, then finishes the screen with a cancelled result.
 */
package unnamed;

import se.evvitor.sttmobile.activity.TeamSelectionActivity;
import android.app.Activity;

final class OnVisitsLoadFailedTask implements Runnable {
	private VisitLoadCallback callback;

	OnVisitsLoadFailedTask(VisitLoadCallback callback) {
		this.callback = callback;
	}

	@Override
	public final void run() {
		// The runnable is removed before either reference is cleared, because removeCallbacks
		// needs the same runnable instance that was posted.
		if (TeamSelectionActivity.getHandler() != null) {
			if (TeamSelectionActivity.getRunnable() != null) {
				TeamSelectionActivity.getHandler().removeCallbacks(TeamSelectionActivity.getRunnable());
				TeamSelectionActivity.clearRunnable(null);
			}
			TeamSelectionActivity.clearHandler(null);
		}
		// The progress dialog is only dismissed while the screen is visible.
		if (this.callback.activity.visible) {
			this.callback.activity.progressDialog.dismiss();
		}
		TeamSelectionActivity.clearSyncing(false);
		this.callback.activity.setResult(Activity.RESULT_CANCELED);
		this.callback.activity.finish();
	}
}
