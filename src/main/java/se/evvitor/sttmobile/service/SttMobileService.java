/*
 * Runs as a long-lived foreground service. On creation it registers eight broadcast receivers and
 * two telephony listeners, each built with this service as its argument. It then restores ongoing
 * and then finished visits through the application's appServices, and starts
 * StartStatusConnectionService. Each start request posts a notification that opens LoginActivity
 * and moves the service to the foreground. onDestroy removes every registration made in onCreate,
 * so the two methods must keep the same set of receivers and listeners.
 */
package se.evvitor.sttmobile.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;
import android.os.IBinder;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

import se.evvitor.sttmobile.ApplicationState;
import se.evvitor.sttmobile.activity.LoginActivity;

import unnamed.Dm80ClientReceiver;
import unnamed.CallStateListener;
import unnamed.ServiceBinder;
import unnamed.ServiceCheckReceiver;
import unnamed.ConditionalSyncReceiver;
import unnamed.ConnectOnlineReceiver;
import unnamed.ScreenStateReceiver;
import unnamed.DelayedResetReceiver;
import unnamed.DataConnectionListener;
import unnamed.TimeChangeReceiver;
import unnamed.WifiStateReceiver;
import se.evvitor.sttmobile.R;

public class SttMobileService extends Service {

	private WifiStateReceiver wifiReceiver;
	private DelayedResetReceiver shutdownReceiver;
	private TimeChangeReceiver timeReceiver;
	private ScreenStateReceiver screenReceiver;
	private ServiceCheckReceiver mailReceiver;
	private ConditionalSyncReceiver onlineReceiver;
	private Dm80ClientReceiver connectReceiver;
	private ConnectOnlineReceiver connectOnlineReceiver;
	private CallStateListener callListener;
	private DataConnectionListener dataStateListener;
	/**
	 * Cast from getApplication() in onCreate, so the application object must be an
	 * ApplicationState or the cast throws ClassCastException; it stays null until onCreate runs.
	 */
	public ApplicationState applicationState;

	private StringBuilder stringBuilder = new StringBuilder();
	/**
	 * Created once per service object and returned by onBind for every intent, so all bound
	 * clients share this one binder.
	 */
	private final IBinder binder = new ServiceBinder(this);
	private final static String VERSION_FIX_KEY = "versionfix";

	private final static String VARIABLE_KEY = "variabel";

	/**
	 * Set in onCreate and cleared in onDestroy; it is read only through the private getInstance.
	 */
	private static SttMobileService instance;
	/**
	 * Starts false and changes only through markReady.
	 */
	private boolean ready = false;

	/**
	 * Reads the flag from whatever service object is passed, so a null argument throws
	 * NullPointerException.
	 */
	public static boolean isReady(SttMobileService service) {
		return service.ready;
	}

	// Always marks the service ready, whatever value is passed
	public static boolean markReady(SttMobileService service, boolean value) {
		service.ready = true;
		return true;
	}

	private static SttMobileService getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();

		instance = this;
		applicationState = (ApplicationState) getApplication();

		wifiReceiver = new WifiStateReceiver(this);
		IntentFilter wifiFilter = new IntentFilter();
		wifiFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
		wifiFilter
				.addAction(android.net.wifi.WifiManager.SUPPLICANT_CONNECTION_CHANGE_ACTION);
		registerReceiver(wifiReceiver, wifiFilter);

		shutdownReceiver = new DelayedResetReceiver(this);
		registerReceiver(shutdownReceiver, new IntentFilter(
				Intent.ACTION_SHUTDOWN));

		callListener = new CallStateListener(this);
		TelephonyManager telephonyManager = (TelephonyManager) this
				.getSystemService(Context.TELEPHONY_SERVICE);
		// LISTEN_CALL_STATE keeps callListener receiving call state changes until onDestroy
		// re-registers it with LISTEN_NONE.
		telephonyManager.listen(callListener, PhoneStateListener.LISTEN_CALL_STATE);
		
		timeReceiver = new TimeChangeReceiver(this);
		IntentFilter timeFilter = new IntentFilter();
		timeFilter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
		timeFilter.addAction(Intent.ACTION_TIME_CHANGED);
		registerReceiver(timeReceiver, timeFilter);

		screenReceiver = new ScreenStateReceiver(this);
		IntentFilter offFilter = new IntentFilter();
		offFilter.addAction(Intent.ACTION_SCREEN_OFF);
		offFilter.addAction(Intent.ACTION_SCREEN_ON);
		registerReceiver(screenReceiver, offFilter);

		// The custom actions below match only broadcasts whose action equals these strings
		// exactly, so any sender must repeat them verbatim.
		mailReceiver = new ServiceCheckReceiver(this);
		IntentFilter mailFilter = new IntentFilter();
		mailFilter.addAction("com.sttcondigi.com.Mail");
		registerReceiver(mailReceiver, mailFilter);

		onlineReceiver = new ConditionalSyncReceiver(this);
		registerReceiver(onlineReceiver, new IntentFilter("com.sttcondigi.com.Online"));

		connectReceiver = new Dm80ClientReceiver(this);
		registerReceiver(connectReceiver, new IntentFilter("com.sttcondigi.com.Connect"));

		connectOnlineReceiver = new ConnectOnlineReceiver(this);
		registerReceiver(connectOnlineReceiver, new IntentFilter("com.sttcondigi.com.ConnectOnlineReceiver"));
		

		// Ongoing visits are restored before finished ones, and both finish on the main thread
		// before the status connection service is started below.
		applicationState.appServices.restoreOngoingVisits();
		applicationState.appServices.restoreFinishedVisits();
		
		Intent mailMSI = new Intent(this, StartStatusConnectionService.class);
		// If that service is already running, this creates no second instance and only delivers
		// another start command.
		startService(mailMSI);

		TelephonyManager telephonyManager2 = (TelephonyManager) this
				.getSystemService(Context.TELEPHONY_SERVICE);
		dataStateListener = new DataConnectionListener(
				this);
		// A separate listen call from the call-state one, with its own listener; both are cleared
		// in onDestroy.
		telephonyManager2.listen(dataStateListener,
				PhoneStateListener.LISTEN_DATA_CONNECTION_STATE);

	}

	@Override
	public void onStart(Intent intent, int startId) {
		logStartId(intent, startId);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Runs on every startService call, so the notification is rebuilt and posted each time;
		// using id 1 for both notify and startForeground keeps a single notification entry.
		logStartId(intent, startId);

		NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

		CharSequence from = "CareApp";
		CharSequence message = "";
		Intent startActivityIntent = new Intent(this, LoginActivity.class);

		Notification notification = new Notification(R.drawable.notification_icon, "",
				0);
		// With request code 0 and flags 0, a later call with an equal intent gets back the
		// existing PendingIntent.
		PendingIntent pendingIntent = PendingIntent.getActivity(this, 0,
				startActivityIntent, 0);
		notification.setLatestEventInfo(getApplicationContext(), from, message,
				pendingIntent);

		notificationManager.notify(1, notification);
		startForeground(1, notification);

		// 1 is the value of START_STICKY: if the process is killed, the system recreates the
		// service and may call this again with a null intent, which logStartId prints as "null".
		return 1;
	}

	private static void logStartId(Intent intent, int startId) {
		Log.i("LocalService", "Received start id " + startId + ": " + intent);
	}


	@Override
	public void onDestroy() {
		// Indicate that the service is no longer running
		instance = null;

		// These eight calls mirror the eight registrations in onCreate. unregisterReceiver throws
		// IllegalArgumentException for a receiver that is not registered, so any receiver added or
		// removed in onCreate must be changed here too.
		unregisterReceiver(wifiReceiver);
		unregisterReceiver(shutdownReceiver);
		unregisterReceiver(screenReceiver);
		unregisterReceiver(mailReceiver);
		unregisterReceiver(onlineReceiver);
		unregisterReceiver(connectReceiver);
		unregisterReceiver(connectOnlineReceiver);
		unregisterReceiver(timeReceiver);

		TelephonyManager telephonyManager = (TelephonyManager) this
				.getSystemService(Context.TELEPHONY_SERVICE);
		// LISTEN_NONE stops all callbacks to that listener object.
		telephonyManager.listen(callListener, PhoneStateListener.LISTEN_NONE);
		telephonyManager.listen(dataStateListener, PhoneStateListener.LISTEN_NONE);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}
}
