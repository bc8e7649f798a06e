/*
 * Forwards activity lifecycle callbacks to an AppInitializer. Creation, start and resume each pass
 * the activity to track, so one activity can reach track up to three times as it comes forward.
 */
package unnamed;

import android.app.Activity;
import android.os.Bundle;

final class ActivityTracker extends CallbackTarget {

	private	AppInitializer	tracker;

	ActivityTracker(AppInitializer tracker) {
		this.tracker = tracker;
	}

	@Override
	public final void onActivityCreated(Activity activity, Bundle savedInstanceState) {
		tracker.track(activity);
		}

	@Override
	public final void onActivityStarted(Activity activity) {
		tracker.track(activity);
		}

	@Override
	public final void onActivityResumed(Activity activity) {
		tracker.track(activity);
		}
}
