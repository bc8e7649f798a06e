/*
 * Runs on the UI thread once visits were loaded. It removes the pending timeout runnable from the
 * team selection screen's shared handler, clears both shared references, dismisses the progress
 * dialog, resets the syncing flag and finishes the screen with an OK result.
 */
package unnamed;

import se.evvitor.sttmobile.activity.TeamSelectionActivity;
import android.app.Activity;

final class OnVisitsLoadedTask implements Runnable {
	private VisitLoadCallback callback;

	OnVisitsLoadedTask(final VisitLoadCallback callback) {
		this.callback = callback;
	}

	@Override
	public final void run() {
		// Removing the runnable first stops the timeout task from finishing the screen again with
		// a cancelled result after this one.
		if (TeamSelectionActivity.getHandler() != null) {
			if (TeamSelectionActivity.getRunnable() != null) {
				TeamSelectionActivity.getHandler().removeCallbacks(TeamSelectionActivity.getRunnable());
				TeamSelectionActivity.clearRunnable(null);
			}
			TeamSelectionActivity.clearHandler(null);
		}
		if (callback.activity.progressDialog != null) {
			// Any exception from dismiss is ignored, so the syncing flag, the result and the
			// finish below still happen.
			try {
				callback.activity.progressDialog.dismiss();

			} catch (Exception e) {
				// Not much we can do here..
			}
		}
		TeamSelectionActivity.clearSyncing(false);
		callback.activity.setResult(Activity.RESULT_OK);
		this.callback.activity.finish();
	}
}
