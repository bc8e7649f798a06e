/*
 * Shows the settings screen from a preference XML resource and copies two checkbox preferences
 * into static SessionManager flags while the screen is in the foreground. onCreate builds a
 * secured window with an optional custom title and loads the preference list. onResume enables NFC
 * foreground dispatch and registers this activity for preference changes, and onPause disables and
 * unregisters both. Each change callback reads the changed checkbox and sets the SessionManager
 * flag that belongs to its key.
 */
package se.evvitor.sttmobile.activity;

import android.content.SharedPreferences;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceManager;
import android.view.Window;
import android.view.WindowManager;

import se.evvitor.sttmobile.R;

import unnamed.ActivityHeaderHelper;
import unnamed.MessageLog;
import unnamed.NfcForegroundHelper;
import unnamed.SessionManager;

/**
 * This is the activity corresponding to the Settings menu-item in Stt mobile
 */
@SuppressWarnings("deprecation")
public class ApplicationPrefernces extends SttMobilePreferenceActivity implements
		OnSharedPreferenceChangeListener {
	private static String showTimeKey = "settings_show_time";
	private static String sortListKey = "settings_sort_list";
	private NfcForegroundHelper tracker;

	public void onCreate(Bundle savedInstanceState) {
		// The custom title must be requested before super.onCreate adds any content; the returned
		// flag decides below whether the title layout can be installed.
		boolean customTitleSupported = requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		super.onCreate(savedInstanceState);

		// FLAG_SECURE keeps this window out of screenshots and off non-secure displays.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
				WindowManager.LayoutParams.FLAG_SECURE);
		tracker = new NfcForegroundHelper(this, 0);
		if (customTitleSupported) {
			getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
					R.layout.window_title);
		}
		addPreferencesFromResource(R.xml.preferenceview);
		ActivityHeaderHelper.setTitle(this, this.getText(R.string.menu_settings));
		PreferenceManager.getDefaultSharedPreferences(this);
		refreshCheckBox(showTimeKey);
		refreshCheckBox(sortListKey);

	}

	public void onResume() {
		super.onResume();
		tracker.enableForegroundDispatch();
		MessageLog.log("ApplicationPrefernces visible");
		// Registering here and unregistering in onPause limits change callbacks to the time the
		// screen is visible.
		getPreferenceScreen().getSharedPreferences()
				.registerOnSharedPreferenceChangeListener(this);
	}

	@SuppressWarnings("deprecation")
	protected void onPause() {
		super.onPause();
		MessageLog.log("ApplicationPrefernces Notvisible");
		tracker.disableForegroundDispatch();
		getPreferenceScreen().getSharedPreferences()
				.unregisterOnSharedPreferenceChangeListener(this);
	}

	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
			String key) {
		CheckBoxPreference changedPreference = (CheckBoxPreference) getPreferenceScreen()
				.findPreference(key);
		// The show-time key sets loginRetryPending to the opposite of the checkbox state; any
		// other key sets keepRunning to match it.
		if (changedPreference.getKey().equals("settings_show_time")) {
			if (changedPreference.isChecked())
				SessionManager.loginRetryPending = false;
			else
				SessionManager.loginRetryPending = true;
		} else {
			if (changedPreference.isChecked())
				SessionManager.keepRunning = true;
			else
				SessionManager.keepRunning = false;
		}
	}

	private void refreshCheckBox(String key) {
		// The instanceof check returns quietly when the key is absent from the screen or names
		// another preference type.
		if (getPreferenceScreen().findPreference(key) instanceof CheckBoxPreference) {
			CheckBoxPreference refreshBox = (CheckBoxPreference) getPreferenceScreen()
					.findPreference(key);
			refreshBox.setChecked(refreshBox.isChecked());
		}
	}
}
