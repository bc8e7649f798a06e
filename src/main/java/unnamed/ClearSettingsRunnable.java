/*
 * Closes any open dm80 connection through SessionManager, then blanks the two server settings and
 * the phone setting in the default shared preferences.
 */
package unnamed;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

final class ClearSettingsRunnable implements Runnable {
	private SessionManager controller;

	ClearSettingsRunnable(SessionManager controller) {
		this.controller = controller;
	}

	@Override
	public final void run() {
		if(SessionManager.dm80Client != null) {
			controller.closeServerConnection();
		}
		
		SettingsStorage s = SettingsStorage.getInstance();
		
		try {
			MessageLog.log("Removing all stored settings...");
			SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(s.context).edit();
			// The keys are overwritten with empty strings rather than removed, so a later
			// getString returns "" and not its default value.
			editor.putString("setting_dm80_1", "");
			editor.putString("setting_dm80_2", "");
			editor.putString("setting_phone", "");

			// commit writes synchronously on the thread running this; an exception from any
			// preferences call is logged and not rethrown.
			editor.commit();
		} catch (Exception e) {
			MessageLog.logError("Failed to remove all stored settings.", e);
		}
	}
}
