/*
 * Resets both login flags in the "logginfile" preferences to false, then asks this app's service
 * to start with the "stt.com.service.START" action.
 */
package se.evvitor.sttmobile.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

/**
 * Clears the stored login flags and starts the service.
 */
public class BootReceiver extends BroadcastReceiver {

	private static final String PREFS_FILE_NAME = "logginfile";
	private static final String KEY_LOGGED_IN_PRIMARY = "loggedinprim";
	private static final String KEY_LOGGED_IN_SECONDARY = "loggedinsec";

	@Override
	public void onReceive(Context context, Intent intent) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS_FILE_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean(KEY_LOGGED_IN_PRIMARY, false);
		editor.putBoolean(KEY_LOGGED_IN_SECONDARY, false);
		// commit writes synchronously, so the cleared flags are stored before the service is asked
		// to start.
		editor.commit();

		Intent i = new Intent("stt.com.service.START");
		// Limits the intent to this app's package, because Android rejects implicit intents passed
		// to startService.
		i.setPackage(context.getPackageName());
		context.startService(i);
	}
}
