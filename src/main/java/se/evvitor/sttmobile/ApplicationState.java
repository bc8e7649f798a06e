/*
 * Application subclass that sets up process-wide state at startup. It stores itself in a static
 * field that getContext returns, builds the SessionManager held in appServices, and starts the
 * app's background service. It then copies the two stored dm80 addresses from the default shared
 * preferences into the dm80 client. getContext returns null until onCreate has run.
 */
package se.evvitor.sttmobile;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.PowerManager;
import android.preference.PreferenceManager;

import com.crashlytics.android.Crashlytics;

import unnamed.AlarmLauncher;
import unnamed.AlarmWakeLockHandler;
import unnamed.FabricLogs;
import unnamed.SessionManager;

public class ApplicationState extends Application {

	public PowerManager.WakeLock wakeLock = null;

	public static Handler getHandler(ApplicationState x) {
		return x.handler;
	}

	private final Handler handler = new AlarmWakeLockHandler(this);
	private static ApplicationState instance;
	private static final int timeout = 5 * 60;

	public SessionManager appServices;

	public final SessionManager getAppServices() {
		return appServices;
	}

	@Override
	public void onCreate() {
		super.onCreate();

		FabricLogs.start(this, new Crashlytics());

		// Assigned before the services are built, so getContext is already non-null while they are
		// being created.
		instance = this;

		appServices = new SessionManager(new AlarmLauncher(this), this);

		// setPackage limits this action string to this app's own package, so no other app's
		// service can receive it.
		startService(new Intent("stt.com.service.START").setPackage(getPackageName()));

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);

		// A missing preference becomes an empty string, so the client always gets a non-null
		// address.
		SessionManager.getDm80Client().setPrimaryAddress(prefs.getString("setting_dm80_1", ""));
		SessionManager.getDm80Client().setSecondaryAddress(prefs.getString("setting_dm80_2", ""));

		getAppServices().getOnlineConnection().setHost("online.service.example:6565");
	}

	public static Context getContext() {
		return instance;
	}

}
