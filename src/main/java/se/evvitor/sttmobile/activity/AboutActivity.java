/*
 * Screen showing version details, with the window marked secure. When started with the boolean
 * extra LockApp, the about text gets a left-aligned, multi-line summary: version and revision, the
 * two dm80 addresses and the phone number, all read from the default shared preferences. Empty
 * values are skipped. Otherwise only the version and the revision are shown, in separate views.
 * The close button finishes the activity.
 */
package se.evvitor.sttmobile.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import se.evvitor.sttmobile.ApplicationState;
import se.evvitor.sttmobile.R;

import unnamed.ActivityHeaderHelper;
import unnamed.VersionInfo;

public class AboutActivity extends Activity implements View.OnClickListener {

	private VersionInfo aboutHelper;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		aboutHelper = new VersionInfo(this);

		
		// FLAG_SECURE keeps this window's contents out of screenshots and off non-secure displays.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
				WindowManager.LayoutParams.FLAG_SECURE);

		setContentView(R.layout.about);

		ActivityHeaderHelper.refreshTitle(this);

		final Button buttonCancel = (Button) findViewById(R.id.buttonclose);
		buttonCancel.setOnClickListener(this);

		final TextView text = (TextView) findViewById(R.id.about_text);

		Intent intent = getIntent();
		// A null intent or a missing extra counts as false and selects the short version-only
		// display.
		if (intent != null && intent.getBooleanExtra("LockApp", false)) {
			StringBuilder sb = new StringBuilder();
			String m_appVersion = "3.11.16".toString();
			SharedPreferences prefs = PreferenceManager
					.getDefaultSharedPreferences(ApplicationState.getContext());
			// Only the phone is trimmed, so a phone made only of spaces counts as empty and is
			// omitted. The dm80 values are shown exactly as stored.
			String phone = prefs.getString("setting_phone", "").trim();
			String dm80_1 = prefs.getString("setting_dm80_1", "");
			String dm80_2 = prefs.getString("setting_dm80_2", "");

			// Example: with dm80_1 set, dm80_2 empty and a phone set, the text is three lines:
			// version plus rev, then dm80_1, then the phone line with no trailing newline.
			sb.append(getString(R.string.about_version1) + ": " + m_appVersion);
			sb.append(" rev " + 3835);
			sb.append("\n");

			if (!TextUtils.isEmpty(dm80_1)) {
				sb.append(getString(R.string.about_dm80_1) + " " + dm80_1);
				sb.append("\n");
			}
			if (!TextUtils.isEmpty(dm80_2)) {
				sb.append(getString(R.string.about_dm80_2) + " " + dm80_2);
				sb.append("\n");
			}
			if (!TextUtils.isEmpty(phone)) {
				sb.append(getString(R.string.phone) + " " + phone);
			}
			text.setText(sb.toString());
			text.setTextSize(16f);
			text.setGravity(Gravity.LEFT);
		} else {
			text.setText("3.11.16");

			final TextView rev = (TextView) findViewById(R.id.about_rev);
			rev.setText("Rev " + 3835);
		}
	}

	/**
	 * Builds the same string as the LockApp branch of onCreate, reading the preferences through
	 * the application context.
	 */
	private String buildInfoText() {

		StringBuilder sb = new StringBuilder();
		String m_appVersion = "3.11.16".toString();
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(ApplicationState.getContext());
		String phone = prefs.getString("setting_phone", "").trim();
		String dm80_1 = prefs.getString("setting_dm80_1", "");
		String dm80_2 = prefs.getString("setting_dm80_2", "");

		sb.append(getString(R.string.about_version1) + ": " + m_appVersion);
		sb.append(" rev " + 3835);
		sb.append("\n");

		if (!TextUtils.isEmpty(dm80_1)) {
			sb.append(getString(R.string.about_dm80_1) + " " + dm80_1);
			sb.append("\n");
		}
		if (!TextUtils.isEmpty(dm80_2)) {
			sb.append(getString(R.string.about_dm80_2) + " " + dm80_2);
			sb.append("\n");
		}
		if (!TextUtils.isEmpty(phone)) {
			sb.append(getString(R.string.phone) + " " + phone);
		}
		return sb.toString();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();

		// The activity is the only click listener registered here, and it is set only on the close
		// button.
		if (id == R.id.buttonclose) {
			finish();
		}
	}

}
