/*
 * Captures the app's settings, session flags and the device's wifi and mobile network state into a
 * StatusMessage, then hands it to the visit store queue. onCreate starts a background
 * HandlerThread and binds a ConnectionStatusHandler to its looper. Each onStartCommand posts one
 * message carrying the start ID, and onDestroy quits that looper. A capture reads preferences and
 * SessionManager state inside a try block, then queries ConnectivityManager and TelephonyManager
 * and turns their enums and codes into strings. It copies those into the message and stamps the
 * time last. The appState field is reassigned from getApplication() on every capture.
 */
package se.evvitor.sttmobile.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;

import se.evvitor.sttmobile.ApplicationState;
import se.evvitor.sttmobile.data.StatusMessage;

import unnamed.AppIcon;
import unnamed.ConnectionStatusHandler;
import unnamed.MessageLog;
import unnamed.NetworkStatus;
import unnamed.SessionManager;

/**
 * A started, unbound service: each start request queues one unit of work on a single background
 * thread, so requests are handled one at a time in arrival order.
 */
public class ConnectionStatusService extends Service {

  /**
   * Looper of the background thread, kept so onDestroy can stop the thread's message loop.
   */
  private Looper serviceLooper;
  /**
   * Created in onCreate, which the framework runs before any onStartCommand, so the handler exists
   * whenever a start request arrives.
   */
  private ConnectionStatusHandler serviceHandler;
  /**
   * Not set at construction; every capture overwrites it from getApplication() before reading
   * appServices.
   */
  private ApplicationState appState;

  /**
   * Static form of the capture: the service instance supplies the Context for preferences and
   * system services, and its appState field is written here. Each call builds and enqueues one new
   * StatusMessage.
   */
  public static void sendConnectionStatus(ConnectionStatusService service) {
    StatusMessage df = new StatusMessage();
    service.appState = ((ApplicationState) service.getApplication());

    SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(service);
    // Any exception in this block is swallowed. If, say, loadUserFromPrefs throws, the phone
    // number and DM80 addresses are already set, but user and both connected flags stay
    // unassigned, and the capture goes on.
    if (service.appState != null && service.appState.appServices != null) {
      try {
        // A missing preference key yields an empty string rather than null.
        df.DM80_1 = preferences.getString("setting_dm80_1", "");
        df.DM80_2 = preferences.getString("setting_dm80_2", "");
        df.phoneNumber = preferences.getString("setting_phone", "");
        df.user = service.appState.appServices.loadUserFromPrefs().name;
        // Both flags come from the same client returned by SessionManager.getDm80Client(), read
        // one after the other.
        df.DM80_connected = SessionManager.getDm80Client().isPrimaryEnabled();
        df.DM80_2_connected = SessionManager.getDm80Client().isSecondaryEnabled();

      } catch (Exception e) {

      }
    }

    // Get the connectivity manager
    ConnectivityManager cm = (ConnectivityManager) service.getSystemService(Context.CONNECTIVITY_SERVICE);
    NetworkStatus wifiInfo, mobileInfo;

    // Check if wifi connection is available
    {
      NetworkInfo active = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
      boolean connected = active.isConnected();
      NetworkStatus status = new NetworkStatus(service);
      NetworkInfo.DetailedState detailedState = active.getDetailedState();
      // Turns the DetailedState enum into its constant name. States not listed here, such as
      // BLOCKED or VERIFYING_POOR_LINK, are recorded as "N/A".
      switch (detailedState) {
        case AUTHENTICATING:
          status.detailedState = "AUTHENTICATING";
          break;
        case CONNECTED:
          status.detailedState = "CONNECTED";
          break;
        case CONNECTING:
          status.detailedState = "CONNECTING";
          break;
        case DISCONNECTED:
          status.detailedState = "DISCONNECTED";
          break;
        case DISCONNECTING:
          status.detailedState = "DISCONNECTING";
          break;
        case FAILED:
          status.detailedState = "FAILED";
          break;
        case IDLE:
          status.detailedState = "IDLE";
          break;
        case OBTAINING_IPADDR:
          status.detailedState = "OBTAINING_IPADDR";
          break;
        case SCANNING:
          status.detailedState = "SCANNING";
          break;
        case SUSPENDED:
          status.detailedState = "SUSPENDED";
          break;
        default:
          status.detailedState = "N/A";
      }

      status.connected = active.isConnected() ? true : connected;
      status.available = active.isAvailable();
      status.roaming = active.isRoaming();

      wifiInfo = status;
    }

    // Check if mobile connection is available
    {
      // The mobile NetworkInfo can be null, for example on a device without mobile data, which the
      // check further down handles.
      NetworkInfo active = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

      TelephonyManager tm = (TelephonyManager) service.getSystemService(Context.TELEPHONY_SERVICE);

      NetworkStatus status = new NetworkStatus(service);
      // Operator name and network type come from TelephonyManager, so they are filled even when
      // there is no mobile NetworkInfo.
      status.operatorName = tm.getNetworkOperatorName();

      int netType = tm.getNetworkType();
      // Only six radio types get a name. Any other code n is written as "NETWORK: n", so
      // NETWORK_TYPE_UNKNOWN, which is 0, becomes "NETWORK: 0".
      switch (netType) {
        case TelephonyManager.NETWORK_TYPE_EDGE:
          status.networkType = "NETWORK_TYPE_EDGE";
          break;
        case TelephonyManager.NETWORK_TYPE_GPRS:
          status.networkType = "NETWORK_TYPE_GPRS";
          break;
        case TelephonyManager.NETWORK_TYPE_UMTS:
          status.networkType = "NETWORK_TYPE_UMTS";
          break;
        case TelephonyManager.NETWORK_TYPE_HSDPA:
          status.networkType = "NETWORK_TYPE_HSDPA";
          break;
        case TelephonyManager.NETWORK_TYPE_HSPA:
          status.networkType = "NETWORK_TYPE_HSPA";
          break;
        case TelephonyManager.NETWORK_TYPE_HSUPA:
          status.networkType = "NETWORK_TYPE_HSUPA";
          break;
        default:
          status.networkType = "NETWORK: " + netType;
          break;
      }

      // With a null NetworkInfo, detailedState, connected, available and roaming keep whatever the
      // NetworkStatus constructor gave them, while operator data below is still filled in.
      if (active != null) {
      NetworkInfo.DetailedState detailedState = active.getDetailedState();
      switch (detailedState) {
        case AUTHENTICATING:
          status.detailedState = "AUTHENTICATING";
          break;
        case CONNECTED:
          status.detailedState = "CONNECTED";
          break;
        case CONNECTING:
          status.detailedState = "CONNECTING";
          break;
        case DISCONNECTED:
          status.detailedState = "DISCONNECTED";
          break;
        case DISCONNECTING:
          status.detailedState = "DISCONNECTING";
          break;
        case FAILED:
          status.detailedState = "FAILED";
          break;
        case IDLE:
          status.detailedState = "IDLE";
          break;
        case OBTAINING_IPADDR:
          status.detailedState = "OBTAINING_IPADDR";
          break;
        case SCANNING:
          status.detailedState = "SCANNING";
          break;
        case SUSPENDED:
          status.detailedState = "SUSPENDED";
          break;
        default:
          status.detailedState = "N/A";
      }

      status.connected = active.isConnected() ? true : false;
      status.available = active.isAvailable();
      status.roaming = active.isRoaming();
      }
      // Per TelephonyManager, these are MCC+MNC strings for the serving network and the SIM. Later
      // they become the message's mccmnc and simMccMnc.
      status.networkOperator = tm.getNetworkOperator();
      status.simOperator = tm.getSimOperator();

      mobileInfo = status;
    }

    // From wifi, only the connected flag and the state string reach the message. The available and
    // roaming fields of the message come from the mobile status.
    df.wifiConnected = wifiInfo.connected;
    df.wifiConnectionDetailState = wifiInfo.detailedState;

    df.connected = mobileInfo.connected;
    df.detailedState = mobileInfo.detailedState;
    df.isAvailable = mobileInfo.available;
    df.isRomaing = mobileInfo.roaming;
    df.mccmnc = mobileInfo.networkOperator;
    df.simMccMnc = mobileInfo.simOperator;
    df.networkoperatorname = mobileInfo.operatorName;
    df.networkType = mobileInfo.networkType;

    // Set after all reads, so the timestamp marks when the snapshot was complete rather than when
    // it began.
    df.time = AppIcon.formatDateTimeKey(AppIcon.now());
    // This requires appState.appServices to be non-null; without it the snapshot is not stored.
    if (service.appState.appServices != null) {
      service.appState.appServices.getVisitStore().enqueue(df);
    }
  }

  @Override
  public IBinder onBind(Intent arg0) {
    // We don't provide binding, so return null
    return null;
  }

  /**
   * Runs once per service instance; later start requests reuse the same thread and handler.
   */
  @Override
  public void onCreate() {
    super.onCreate();
    MessageLog.log("ConnectionStatusService started");

    // Start up the thread running the service. Note that we create a separate
    // thread because the service normally runs in the process's main thread,
    // which we don't want to block. We also make it background priority so
    // CPU-intensive work will not disrupt our UI.
    HandlerThread thread = new HandlerThread("ServiceStartArguments", Process.THREAD_PRIORITY_BACKGROUND);
    // The thread must be started before getLooper, which waits until the thread has prepared its
    // looper.
    thread.start();

    // Get the HandlerThread's Looper and use it for our Handler
    serviceLooper = thread.getLooper();
    // Binding the handler to the background looper makes its message handling run on that thread
    // instead of the main thread.
    serviceHandler = new ConnectionStatusHandler(this, serviceLooper);
  }

  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    // For each start request, send a message to start a job and deliver the
    // start ID so we know which request we're stopping when we finish the job
    Message msg = serviceHandler.obtainMessage();
    msg.arg1 = startId;
    // Returns at once. Several quick start requests each queue their own message, handled in order
    // on the single background thread.
    serviceHandler.sendMessage(msg);

    // If we get killed, don't restart until explicitly started again
    return START_NOT_STICKY;
  }

  @Override
  public void onDestroy() {
    MessageLog.log("ConnectionStatusService destroyed");
    // Quitting stops the message loop; messages still queued and not yet handled are dropped along
    // with the thread.
    serviceLooper.quit();
    super.onDestroy();
  }

  /**
   * Instance form of the same capture, using this service as the Context and writing this
   * service's appState.
   */
  private void sendStatus() {
    StatusMessage df = new StatusMessage();
    appState = ((ApplicationState) getApplication());

    SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
    if (appState != null && appState.appServices != null) {
      try {
        df.DM80_1 = preferences.getString("setting_dm80_1", "");
        df.DM80_2 = preferences.getString("setting_dm80_2", "");
        df.phoneNumber = preferences.getString("setting_phone", "");
        df.user = appState.appServices.loadUserFromPrefs().name;
        df.DM80_connected = SessionManager.getDm80Client().isPrimaryEnabled();
        df.DM80_2_connected = SessionManager.getDm80Client().isSecondaryEnabled();

      } catch (Exception e) {

      }
    }

    // Get the connectivity manager
    ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
    NetworkStatus wifiInfo, mobileInfo;

    // Check if wifi connection is available
    {
      // Wifi section: same mapping as in sendConnectionStatus, so connected ends up true whenever
      // either isConnected read reports a connection.
      NetworkInfo active = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
      boolean connected = active.isConnected();

      NetworkStatus status = new NetworkStatus(this);
      NetworkInfo.DetailedState detailedState = active.getDetailedState();
      switch (detailedState) {
        case AUTHENTICATING:
          status.detailedState = "AUTHENTICATING";
          break;
        case CONNECTED:
          status.detailedState = "CONNECTED";
          break;
        case CONNECTING:
          status.detailedState = "CONNECTING";
          break;
        case DISCONNECTED:
          status.detailedState = "DISCONNECTED";
          break;
        case DISCONNECTING:
          status.detailedState = "DISCONNECTING";
          break;
        case FAILED:
          status.detailedState = "FAILED";
          break;
        case IDLE:
          status.detailedState = "IDLE";
          break;
        case OBTAINING_IPADDR:
          status.detailedState = "OBTAINING_IPADDR";
          break;
        case SCANNING:
          status.detailedState = "SCANNING";
          break;
        case SUSPENDED:
          status.detailedState = "SUSPENDED";
          break;
        default:
          status.detailedState = "N/A";
      }

      status.connected = active.isConnected() ? true : connected;
      status.available = active.isAvailable();
      status.roaming = active.isRoaming();

      wifiInfo = status;
    }

    // Check if mobile connection is available
    {
      // Mobile section: fills the network type and operator fields from TelephonyManager, then the
      // state and flags from the mobile NetworkInfo.
      NetworkInfo active = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

      TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);

      NetworkStatus status = new NetworkStatus(this);
      status.operatorName = tm.getNetworkOperatorName();

      int netType = tm.getNetworkType();
      switch (netType) {
        case TelephonyManager.NETWORK_TYPE_EDGE:
          status.networkType = "NETWORK_TYPE_EDGE";
          break;
        case TelephonyManager.NETWORK_TYPE_GPRS:
          status.networkType = "NETWORK_TYPE_GPRS";
          break;
        case TelephonyManager.NETWORK_TYPE_UMTS:
          status.networkType = "NETWORK_TYPE_UMTS";
          break;
        case TelephonyManager.NETWORK_TYPE_HSDPA:
          status.networkType = "NETWORK_TYPE_HSDPA";
          break;
        case TelephonyManager.NETWORK_TYPE_HSPA:
          status.networkType = "NETWORK_TYPE_HSPA";
          break;
        case TelephonyManager.NETWORK_TYPE_HSUPA:
          status.networkType = "NETWORK_TYPE_HSUPA";
          break;
        default:
          status.networkType = "NETWORK: " + netType;
          break;
      }

      NetworkInfo.DetailedState detailedState = active.getDetailedState();
      switch (detailedState) {
        case AUTHENTICATING:
          status.detailedState = "AUTHENTICATING";
          break;
        case CONNECTED:
          status.detailedState = "CONNECTED";
          break;
        case CONNECTING:
          status.detailedState = "CONNECTING";
          break;
        case DISCONNECTED:
          status.detailedState = "DISCONNECTED";
          break;
        case DISCONNECTING:
          status.detailedState = "DISCONNECTING";
          break;
        case FAILED:
          status.detailedState = "FAILED";
          break;
        case IDLE:
          status.detailedState = "IDLE";
          break;
        case OBTAINING_IPADDR:
          status.detailedState = "OBTAINING_IPADDR";
          break;
        case SCANNING:
          status.detailedState = "SCANNING";
          break;
        case SUSPENDED:
          status.detailedState = "SUSPENDED";
          break;
        default:
          status.detailedState = "N/A";
      }

      // The stored value is simply the isConnected result.
      status.connected = active.isConnected() ? true : false;
      status.available = active.isAvailable();
      status.roaming = active.isRoaming();
      status.networkOperator = tm.getNetworkOperator();
      status.simOperator = tm.getSimOperator();

      mobileInfo = status;
    }

    df.wifiConnected = wifiInfo.connected;
    df.wifiConnectionDetailState = wifiInfo.detailedState;

    df.connected = mobileInfo.connected;
    df.detailedState = mobileInfo.detailedState;
    df.isAvailable = mobileInfo.available;
    df.isRomaing = mobileInfo.roaming;
    df.mccmnc = mobileInfo.networkOperator;
    df.simMccMnc = mobileInfo.simOperator;
    df.networkoperatorname = mobileInfo.operatorName;
    df.networkType = mobileInfo.networkType;

    df.time = AppIcon.formatDateTimeKey(AppIcon.now());
    // Hands the finished snapshot to the visit store, as the static form does.
    appState.appServices.getVisitStore().enqueue(df);
  }

  /**
   * Builds a NetworkStatus for wifi with only detailedState, connected, available and roaming set.
   * It does the same steps as the wifi section of a capture, but returns the result instead of
   * copying it into a message.
   */
  private NetworkStatus getWifiStatus() {
    ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
    NetworkStatus wifiInfo;
    NetworkInfo active = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
    boolean connected = active.isConnected();

    NetworkStatus status = new NetworkStatus(this);
    NetworkInfo.DetailedState detailedState = active.getDetailedState();
    switch (detailedState) {
      case AUTHENTICATING:
        status.detailedState = "AUTHENTICATING";
        break;
      case CONNECTED:
        status.detailedState = "CONNECTED";
        break;
      case CONNECTING:
        status.detailedState = "CONNECTING";
        break;
      case DISCONNECTED:
        status.detailedState = "DISCONNECTED";
        break;
      case DISCONNECTING:
        status.detailedState = "DISCONNECTING";
        break;
      case FAILED:
        status.detailedState = "FAILED";
        break;
      case IDLE:
        status.detailedState = "IDLE";
        break;
      case OBTAINING_IPADDR:
        status.detailedState = "OBTAINING_IPADDR";
        break;
      case SCANNING:
        status.detailedState = "SCANNING";
        break;
      case SUSPENDED:
        status.detailedState = "SUSPENDED";
        break;
      default:
        status.detailedState = "N/A";
    }

    status.connected = active.isConnected() ? true : connected;
    status.available = active.isAvailable();
    status.roaming = active.isRoaming();

    wifiInfo = status;
    return wifiInfo;
  }

  /**
   * Builds a NetworkStatus for mobile data with state flags from ConnectivityManager plus operator
   * name, radio type and MCC+MNC codes from TelephonyManager.
   */
  private NetworkStatus getMobileStatus() {
    ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
    NetworkStatus mobileInfo;
    NetworkInfo active = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

    TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);

    NetworkStatus status = new NetworkStatus(this);
    status.operatorName = tm.getNetworkOperatorName();

    int netType = tm.getNetworkType();
    // Unlisted radio types are kept as a raw number, e.g. 0 gives "NETWORK: 0".
    switch (netType) {
      case TelephonyManager.NETWORK_TYPE_EDGE:
        status.networkType = "NETWORK_TYPE_EDGE";
        break;
      case TelephonyManager.NETWORK_TYPE_GPRS:
        status.networkType = "NETWORK_TYPE_GPRS";
        break;
      case TelephonyManager.NETWORK_TYPE_UMTS:
        status.networkType = "NETWORK_TYPE_UMTS";
        break;
      case TelephonyManager.NETWORK_TYPE_HSDPA:
        status.networkType = "NETWORK_TYPE_HSDPA";
        break;
      case TelephonyManager.NETWORK_TYPE_HSPA:
        status.networkType = "NETWORK_TYPE_HSPA";
        break;
      case TelephonyManager.NETWORK_TYPE_HSUPA:
        status.networkType = "NETWORK_TYPE_HSUPA";
        break;
      default:
        status.networkType = "NETWORK: " + netType;
        break;
    }

    NetworkInfo.DetailedState detailedState = active.getDetailedState();
    switch (detailedState) {
      case AUTHENTICATING:
        status.detailedState = "AUTHENTICATING";
        break;
      case CONNECTED:
        status.detailedState = "CONNECTED";
        break;
      case CONNECTING:
        status.detailedState = "CONNECTING";
        break;
      case DISCONNECTED:
        status.detailedState = "DISCONNECTED";
        break;
      case DISCONNECTING:
        status.detailedState = "DISCONNECTING";
        break;
      case FAILED:
        status.detailedState = "FAILED";
        break;
      case IDLE:
        status.detailedState = "IDLE";
        break;
      case OBTAINING_IPADDR:
        status.detailedState = "OBTAINING_IPADDR";
        break;
      case SCANNING:
        status.detailedState = "SCANNING";
        break;
      case SUSPENDED:
        status.detailedState = "SUSPENDED";
        break;
      default:
        status.detailedState = "N/A";
    }

    status.connected = active.isConnected() ? true : false;
    status.available = active.isAvailable();
    status.roaming = active.isRoaming();
    status.networkOperator = tm.getNetworkOperator();
    status.simOperator = tm.getSimOperator();

    mobileInfo = status;
    return mobileInfo;
  }

}
