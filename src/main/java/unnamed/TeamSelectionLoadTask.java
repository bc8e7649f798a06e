package unnamed;

import se.evvitor.sttmobile.activity.TeamSelectionActivity;

public final class TeamSelectionLoadTask implements Runnable {
	private TeamSelectionActivity activity;

	public TeamSelectionLoadTask(final TeamSelectionActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		// Delegates to the activity's static refreshUi; this task holds no state.
		TeamSelectionActivity.refreshUi(this.activity);
	}
}
