/*
 * Copies three flags from storage into static SessionManager fields: connectionEnabled from
 * controller.prefs, and the other two from the default shared preferences.
 */
package unnamed;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

final class LoadPreferencesRunnable implements Runnable {
	private SessionManager controller;

	LoadPreferencesRunnable(SessionManager controller2) {
		controller = controller2;
	}

	@Override
	public final void run() {
		// Reads the same isLocked key name that SaveLockStateRunnable writes.
		SessionManager.connectionEnabled = controller.prefs.getBoolean("isLocked", false);
		SharedPreferences mainPrefs = PreferenceManager.getDefaultSharedPreferences(controller.context);
		// The value is inverted, so an unset settings_show_time (default true) gives
		// loginRetryPending false.
		SessionManager.loginRetryPending = !mainPrefs.getBoolean("settings_show_time", true);
		SessionManager.keepRunning = mainPrefs.getBoolean("settings_sort_list", false);
	}
}
