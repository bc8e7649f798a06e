/*
 * Holds one worker's login session against a primary server and an optional secondary server,
 * together with the alarms, preferences and restored visits that belong to it. A login call queues
 * a request on the shared dm80Client. The reply is handled by handleLoginResponse or
 * handleSecondaryLoginResponse, which copy the server values into settings, persist them, set the
 * static login flags and run onPrimaryLoggedIn or onSecondaryLoggedIn to start alarms and request
 * the team list. The login flags, connection manager, AlarmManager and pending intents are static,
 * so every instance shares them. The flags are also written to the "logginfile" preferences so
 * that reloadSession can rebuild a session after a restart. Logout, shutdown and resetSession each
 * undo a different part of this state.
 */
package unnamed;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.PowerManager;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.util.Vector;

import se.evvitor.sttmobile.ApplicationState;
import se.evvitor.sttmobile.activity.HomeActivity;
import se.evvitor.sttmobile.activity.LockUserInfo;
import se.evvitor.sttmobile.data.LockInfo;
import se.evvitor.sttmobile.data.ServiceConsumer;
import se.evvitor.sttmobile.data.SessionSettings;
import se.evvitor.sttmobile.data.TesMessage;
import se.evvitor.sttmobile.data.User;
import se.evvitor.sttmobile.service.ConnectionStatusService;
import se.evvitor.sttmobile.storage.schema.VisitInfoTable;
import se.evvitor.sttmobile.visit.CommonVisit;
import se.evvitor.sttmobile.visit.Visit;
import se.evvitor.sttmobile.visit.VisitController;

/**
 * Final, with public mutable fields that other classes read and write directly as well as through
 * the accessors below.
 */
public final class SessionManager {
    public Visit currentVisit;
    public CommonVisit currentCommonVisit;
    public Alarm visitRequest;
    public boolean hasActiveVisit = false;

    private static boolean initialized = true;
    private static final int DEFAULT_MODE = 0;
    /**
     * Message code that scheduleWakeUp posts to handler; removing queued messages with this code
     * first keeps at most one pending.
     */
    private static final int MSG_WAKE_UP = 400;

    /**
     * Name of the private preferences file that holds the login flags, split credentials, mail-log
     * mode and lock settings; the constructor opens the same file by its literal name, so the two
     * must stay equal.
     */
    private static String PREFS_NAME = "logginfile";
    private static String KEY_LOGGED_IN_PRIMARY = "loggedinprim";
    private static String KEY_APPLICATION_MODE = "applicationmode";
    private static String KEY_UPGRADE_ACTION = "uppgradeaction";
    private static String KEY_LOGGED_IN_SECONDARY = "loggedinsec";
    /**
     * The personnel id is stored as two halves under these keys and joined again in
     * loadUserFromPrefs.
     */
    private static String KEY_PERSONNEL_ID_FIRST = "PersonelIdfirst";
    private static String KEY_PERSONNEL_ID_SECOND = "PersonelIdsecond";
    /**
     * Holds one of the MAIL_LOG_* modes written by enableLogMail and disableLogMail;
     * KEY_PREF_MAIL_LOG is set to true when default mode turns mail logging on from the server
     * setting.
     */
    private static String KEY_MAIL_LOG = "MailLog";
    private static String KEY_PREF_MAIL_LOG = "PrefMailLog";
    private static String KEY_TIME_CHANGED = "timechanged";
    private static final String KEY_LOGGED_IN_KEEP = "loggedinkeep";
    private static final String KEY_IS_LOCKED  = "isLocked";
    /**
     * The pin-code flag and lock time are copied here on each successful login so reloadSession
     * can restore them into settings while offline.
     */
    private static final String KEY_PIN_CODE = "PinCode";
    private static final String KEY_LOCK_TIME = "lockTime";
    SharedPreferences prefs;
    /**
     * Key holders for the two servers; primaryInfo.key goes into the session-restore request and
     * secondaryInfo.key into the relogin request.
     */
    private EncryptionProvider primaryInfo;
    private EncryptionProvider secondaryInfo;


    /**
     * Last login reply; cleared before each new attempt and read by getLoginNote and by the
     * failure branch of handleSecondaryLoginResponse.
     */
    ConnectionConfig loginResponse;
    /**
     * Rejected primary reply, kept when login falls over to the secondary server.
     */
    ConnectionConfig fallbackLoginResponse;
    LockMessages lockMessages;
    private RegistrationScheduler teamManager;
    private SyncListener syncListener;
    PhoneSettings deviceInfo;

    /**
     * 600 * 1000 = 600000 ms repeat for the status service; the two-hour value, 7200 * 1000 =
     * 7200000 ms, is the repeat for the mail alarm.
     */
    private static final int INTERVAL_10_MIN = 600*1000;
    private static final int INTERVAL_2_HOURS = 7200*1000;
    /**
     * Mail-log modes stored under KEY_MAIL_LOG; a file without the key reads as MAIL_LOG_DEFAULT,
     * which follows the server's enableLogMail setting.
     */
    private static final int MAIL_LOG_DISABLED = 100;
    private static final int MAIL_LOG_ENABLED = 200;
    private static final int MAIL_LOG_DEFAULT = 300;
    /**
     * Static but assigned in the constructor, so each new SessionManager replaces the connection
     * manager that every caller of getDm80Client sees.
     */
    public static DualConnectionManager dm80Client;
    public FlagListener loginListener;
    /**
     * Static alarm handles filled by the constructor; static methods such as enableLogMail use
     * them and stay inactive while alarmManager is still null.
     */
    public static AlarmManager alarmManager;
    public static PendingIntent keepAliveIntent;
    public static PendingIntent mailIntent;
    public static PendingIntent statusServiceIntent;
    public PendingIntent sendMessageIntent;

    /**
     * Bit flags tested against settings.accessRights: bit 1 for primary access, bit 2 for
     * secondary access.
     */
    private static int ACCESS_RIGHT_BASIC = 1;
    private static int ACCESS_RIGHT_EXTENDED = 2;
    
    /**
     * Login flags shared by all instances; setLoginState and setLoginStateStatic also write them
     * to preferences, while setLoginFlags changes only memory.
     */
    static boolean primaryLoggedIn = false;
    static boolean secondaryLoggedIn = false;
    static boolean connectionEnabled = false;
    public static boolean loginRetryPending = false;
    public static boolean keepRunning = false;
    /**
     * Timestamps recorded by setOffTime and setOnTime while logged in; -1 means none recorded, and
     * both return to -1 whenever the connection is disabled or the user logs out.
     */
    private static long offTime = -1;
    private static long onTime = -1;
    /**
     * While this field is non-null, scheduleWakeUp does not acquire another lock.
     */
    public PowerManager.WakeLock wakeLock = null;
    /**
     * Set by logout and resetSession; while it is true, isLoggedIn reports false and both
     * login-response handlers drop their replies.
     */
    public boolean loggingOut = false;
    /**
     * Replaced by the stored copy, when one exists, in the constructor, reloadSession,
     * verifyCredentials and resumeSession.
     */
    public SessionSettings settings = new SessionSettings();
    private boolean stopped = false;
    private StatusMessageQueue visitStore = null;
    public boolean connected = true;
    public boolean active = true;
    /**
     * Set by reloadSession while online; it makes the next accepted primary reply run
     * onPrimaryLoggedIn again even though the primary flag is already set.
     */
    boolean needsRefresh = false;
    /**
     * Counts calls to scheduleWakeUp; only calls made while the count is even have any effect.
     */
    public int wakeCounter = 0;
    /**
     * Offline login flag, set by verifyCredentials and read from preferences by reloadSession;
     * isLoggedIn treats it like a server login.
     */
    public static boolean loggedInKeep = false;
    /**
     * Set by enableSecondaryDm80; it lets resumeSession log in from stored settings when neither
     * login flag is set.
     */
    private boolean forcedLogin = false;
    private OnlineServerConnection onlineConnection = null;

    /**
     * Set by switchUser and never cleared in this class; once it is set, loginSecondary and
     * resumeSession do nothing.
     */
    public boolean userSwitched = false;
    public boolean visitResumePending = false;
    public boolean adminMode = false;
    public se.jalrizo.mobile.lock.Lock selectedLock;
    /**
     * Receives the MSG_WAKE_UP messages posted by scheduleWakeUp.
     */
    public  Handler handler = new WakeLockHandler(this);
    public boolean internetConnected = true;
    /**
     * Stored users, loaded on first use; onPrimaryLoggedIn and onSecondaryLoggedIn add the current
     * user when it is missing.
     */
    private Vector personnelCache;

     public AlarmRingController serverConnection;
    private VersionInfo phoneIdentity;
    /**
     * Status message queue; reinitLockState reloads its stored entries, and it is processed after
     * logins.
     */
    public  TaskMessageQueue sessionMonitor;
    public VisitController visitController;
    public  TesMessage tesMessage;
    public  boolean notifyEnabled;
    public Messenger messenger;
    public Context context;

    /**
     * The constructor creates the first one; each accepted online reply replaces it.
     */
    PendingIntent connectOnlineIntent;


    /**
     * Builds the collaborators in dependency order: the alarm controller and both key holders
     * exist before the connection manager that takes them. Context is assigned only after the
     * queue and visit controller receive this, and VersionInfo needs it, so it comes after.
     */
    public SessionManager(Action action, Context context) {
        this.serverConnection = new AlarmRingController(this, action);
        this.primaryInfo = new EncryptionProvider();
        this.secondaryInfo = new EncryptionProvider();
        this.dm80Client = new DualConnectionManager(this, serverConnection, serverConnection, primaryInfo, secondaryInfo);
        this.sessionMonitor = new TaskMessageQueue(this);
        this.visitController = new VisitController(this);
        this.context = context;
        this.phoneIdentity = new VersionInfo(this.context);
        prefs = this.context.getSharedPreferences("logginfile", Context.MODE_PRIVATE);
        alarmManager = (AlarmManager) this.context.getSystemService(this.context.ALARM_SERVICE);
        // Broadcasts fired by the alarms below. Keep-alive, online-check and send-message use
        // FLAG_CANCEL_CURRENT, so a new instance replaces any older PendingIntent with the same
        // action, while the status and mail intents reuse an existing one.
        Intent intent = new Intent("com.sttcondigi.com.KeepAlive");
        keepAliveIntent = PendingIntent.getBroadcast(this.context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        Intent intentSM = new Intent(this.context, ConnectionStatusService.class);
        statusServiceIntent = PendingIntent.getService(this.context, 0, intentSM, 0);
        Intent intentLM = new Intent("com.sttcondigi.com.Mail");
        mailIntent = PendingIntent.getBroadcast(this.context, 0, intentLM, 0);
        Intent iEnableCheckOnline = new Intent("com.sttcondigi.com.ConnectOnlineReceiver");
        connectOnlineIntent = PendingIntent.getBroadcast(this.context, 0, iEnableCheckOnline, PendingIntent.FLAG_CANCEL_CURRENT);
        Intent intentSendMessage = new Intent("com.senderservice.SEND_MESSAGE_DATA");
        sendMessageIntent = PendingIntent.getBroadcast(this.context, 0, intentSendMessage, PendingIntent.FLAG_CANCEL_CURRENT);
        // The first broadcast fires 40000 ms after now on the elapsed-realtime clock;
        // ELAPSED_REALTIME_WAKEUP wakes the device if it is asleep.
        alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + 40000, 240000, sendMessageIntent);// every 4
        // minutes
        new Thread(new LoadPreferencesRunnable(this)).start();
        // Stored settings are loaded synchronously while the preferences load on their own thread;
        // a null result or any exception keeps the default SessionSettings.
        try {
            SessionSettings tmp = SettingsStorage.getInstance().loadSessionSettings();
            if (tmp != null)
                settings = tmp;


        }
        catch (Exception ex) {

        }
    }

    /**
     * Acts only on every second call. With wakeCounter at 0, 1 and 2, the first and third calls
     * acquire a wake lock if none is held and post MSG_WAKE_UP 15000 ms ahead, while the second
     * call only increments the counter.
     */
    public final void scheduleWakeUp() {
        if (wakeCounter % 2 == 0) {
            if (wakeLock == null) {
                MessageLog.log("-------------Wake up------------");

                PowerManager pm = (PowerManager) context.getSystemService(context.POWER_SERVICE);

                // FULL_WAKE_LOCK combined with ACQUIRE_CAUSES_WAKEUP turns the screen on when
                // acquired; the lock is acquired without a timeout.
                wakeLock =
                        pm.newWakeLock(PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP,
                                "ALARM_TEST");

                wakeLock.acquire();
            }

            if (handler != null) {
                // Removing any queued MSG_WAKE_UP first restarts the 15 s delay instead of
                // stacking a second message.
                handler.removeMessages(MSG_WAKE_UP);
                Message msg = handler.obtainMessage(MSG_WAKE_UP);
                handler.sendMessageDelayed(msg, 15000);
            }

        }
        wakeCounter++;
    }

    public static long getOnTime() {
        return onTime;
    }

    /**
     * Records the time only while logged in on either server; otherwise the value is ignored and
     * the previous one stays.
     */
    public static void setOnTime(long nTime) {
        if (primaryLoggedIn || secondaryLoggedIn) {
            MessageLog.log("ON time: " + nTime);
            onTime = nTime;
        }
    }

    /**
     * Follows the same logged-in rule as setOnTime.
     */
    public static void setOffTime(long nTime) {
        if (primaryLoggedIn || secondaryLoggedIn) {
            MessageLog.log("OFF time: " + nTime);
            offTime = nTime;
        }
    }

    public static long getOffTime() {
        return offTime;
    }

    private boolean isStopped() {
        return stopped;
    }

    private void setStopped(boolean b) {
        stopped = b;
    }

    public final AlarmRingController getServerConnection() {
        return serverConnection;
    }

    public final Alarm getVisitRequest() {
        return visitRequest;
    }

    public final void setVisitRequest(Alarm request) {
        this.visitRequest = request;
    }

    public final void setHasActiveVisit(boolean flag) {
        hasActiveVisit = flag;
    }

    public final Visit getCurrentVisit() {
        return currentVisit;
    }

    public final void setCurrentVisit(Visit value) {
        currentVisit = value;
    }

    public final CommonVisit getCurrentCommonVisit() {
        return currentCommonVisit;
    }

    public final void setCurrentCommonVisit(CommonVisit value) {
        currentCommonVisit = value;
    }

    public final SessionSettings getSettings() {
        return settings;
    }

    /**
     * Loaded once from UserStorage, which is created first if it does not exist; later calls
     * return the same vector, so additions stay in memory only.
     */
    private Vector getPersonnelCache() {
        if (personnelCache == null) {
            if (UserStorage.instance == null)
                UserStorage.instance = new UserStorage();
            personnelCache = UserStorage.instance.loadStoredUsers();
        }
        return personnelCache;
    }

    /**
     * Returns a new empty vector when no team list is set, so adding to that result changes
     * nothing.
     */
    public final Vector getTeamList() {
        if (settings.teamList != null) {
            return settings.teamList;
        }
        else {
            return new Vector();
        }
    }

    /**
     * Loads the user from preferences on first use and after clearUser; the loaded user is never
     * null, but its fields are empty when nothing was stored.
     */
    public final User getUser() {
        if (settings.user == null)
            settings.user = loadUserFromPrefs();
        ;
        return settings.user;
    }

    /**
     * The name is empty rather than null when it comes from preferences that hold no user.
     */
    public final String getUserName() {
        User user = getUser();
        return user.name;
    }

    public final String getPersonnelId() {
        User user = getUser();
        return user.personnelId;
    }

    private String getLoginNote() {
        return loginResponse != null ? this.loginResponse.lastResponse : "";
    }

    /**
     * True for a primary, secondary or offline (loggedInKeep) login, but false while a logout is
     * in progress.
     */
    public final boolean isLoggedIn() {
        return ((primaryLoggedIn || secondaryLoggedIn || loggedInKeep) && (!loggingOut));
    }

    public final boolean isLoggingOut() {
        return loggingOut;
    }

    public static boolean isConnectionEnabled() {
        return connectionEnabled;
    }

    /**
     * Disabling also resets both timestamps to -1. In either case the lock state is saved on a new
     * background thread, so the caller does not wait for storage.
     */
    public static void setConnectionEnabled(boolean b) {
        connectionEnabled = b;
        if (!b) {
            offTime = -1;
            onTime = -1;
        }
        new Thread(new SaveLockStateRunnable()).start();
    }

    /**
     * Starts a primary session-restore login. It uses the stored user name, falls back to the
     * UserSession user when that name is empty, and queues a SessionRestoreRequest with the
     * primary key on the primary connection. retry is passed on unchanged inside the request.
     */
    public void login(boolean retry) {
        MessageLog.log("Logging in.");


        String username = this.getUser().name;
        if (TextUtils.isEmpty(username)) {
            UserSession session = UserSession.getInstance();
            if (session != null && session.user != null) {
                username = session.user.name;
            }

        }
        MessageLog.log("username = " + username);


        // Cleared before queueing, so getLoginNote returns an empty string until a new reply is
        // stored.
        this.loginResponse = null;
        try {
            CredentialPair phoneInfo = SettingsStorage.getInstance().getSettings();
            MessageLog.log("user phonenumber = " + phoneInfo.getDisplayName());
            DualConnectionManager conn = dm80Client;
            SessionRestoreRequest request = new SessionRestoreRequest(this, primaryInfo.key, username, phoneInfo, retry);

            // RSA is turned off on the primary connection when one exists; if there is no
            // connection, the request is still queued.
            if (conn.primaryConnection != null)
                conn.primaryConnection.useRsa = false;
            conn.queuePrimary(request);


        }
        catch (Exception ex) {
            // Failures, such as settings that cannot be read, are logged and swallowed, so the
            // caller gets no sign that nothing was queued.
            MessageLog.logError("Failed logging in. ", ex);
        }
    }

    /**
     * Queues a full primary login with the password, the second password, the credential pair's
     * display name and freshly collected device data; deviceInfo is overwritten on every call.
     */
    final void loginWithCredentials(String usName, CredentialPair ci, boolean retry) {
        
        this.deviceInfo = collectDeviceInfo();
        DualConnectionManager conn = dm80Client;
        conn.queuePrimary(new PrimaryLoginRequest(this, usName,this.getUser().password, ci.getDisplayName(),this.getUser().pwd2, this.deviceInfo, retry));
    }

    /**
     * Sends a relogin straight to the secondary server rather than queueing it. It does so only
     * when no user switch has happened and a non-blank secondary address is set; an address of
     * only spaces is logged and skipped.
     */
    public final void loginSecondary() {
        if(!userSwitched) {
            MessageLog.log("Logging in to secondary DM80...");
            loginResponse = null;
            try {
                String serverAdr = dm80Client.getSecondaryAddress();
                if (serverAdr != null && serverAdr.trim().length() != 0) {
                    CredentialPair phoneInfo = SettingsStorage.getInstance().getSettings();
                    dm80Client.sendMessageToSecondary(new ReloginRequest(this, secondaryInfo.key, phoneInfo));
                } else {
                    MessageLog.log("Skipped login, no secondary DM80 specified.");
                }
            } catch (Exception ex) {
                MessageLog.logError("Failed logging in. ", ex);
            }
        }

    }

    /**
     * Carries the same data as loginWithCredentials, but queued on the secondary connection as a
     * SecondaryLoginAcceptRequest.
     */
    final void requestLogin(CredentialPair ci) {

        this.deviceInfo = collectDeviceInfo();
        DualConnectionManager conn = this.dm80Client;
        conn.queueSecondary(new SecondaryLoginAcceptRequest(this, this.getUser().name, this.getUser().password, ci.getDisplayName(),
                this.getUser().pwd2, this.deviceInfo));
    }

    /**
     * Makes info the current user and restarts login from a clean state: pending retries and both
     * request queues are dropped before login(false) queues the restore request, so no older
     * request is still waiting ahead of it.
     */
    private void setUserAndLogin(User info, FlagListener listener) {

        this.loginListener = listener;
        this.settings.user = info;
        this.loggingOut = false;
        DualConnectionManager conn = dm80Client;
        conn.cancelRetries();
        conn.clearQueue(conn.primaryConnection);
        conn.clearQueue(conn.secondaryConnection);
        this.login(false);

    }

    /**
     * Works like setUserAndLogin, with these differences: it keeps the queues, stops the periodic
     * send-message alarm, logs in with retry set, and sets userSwitched, which turns off later
     * secondary logins through loginSecondary and resumeSession.
     */
    public final void switchUser(User info, FlagListener listener) {
        RfidMessageStorage.clearStatus();
        userSwitched = true;

        this.loginListener = listener;
        this.settings.user = info;
        this.loggingOut = false;
        DualConnectionManager conn = dm80Client;
        conn.cancelRetries();
        if (alarmManager != null) {
            if (sendMessageIntent != null)
                alarmManager.cancel(sendMessageIntent);
        }
        this.login(true);
    }

    /**
     * With a login flag set it simply logs in again. With neither flag set, a session is resumed
     * only after enableSecondaryDm80 has set forcedLogin, and then only if stored settings exist
     * and name a user.
     */
    public final void resumeSession() {
        if(!userSwitched) {
            if (this.primaryLoggedIn || this.secondaryLoggedIn) {
                this.login(false);
            } else if (forcedLogin) {
                SessionSettings tmp = SettingsStorage.getInstance().loadSessionSettings();
                if (tmp != null) {
                    this.settings = tmp;
                    MessageLog.log("login to send data");
                    if (settings.user != null && !TextUtils.isEmpty(settings.user.name)) {
                        this.login(false);
                    }
                }
            }
        }
    }

    /**
     * Handles a primary login reply and ignores it completely during logout. When serverAddress is
     * "Accepted", it copies the server values into settings, persists them and completes login.
     * Otherwise it falls over to the secondary server when one is configured, or reports the
     * failure to loginListener.
     */
    final void handleLoginResponse(ConnectionConfig response) {
        loginResponse = response;

        if (!loggingOut) {
            if ("Accepted".equals(loginResponse.serverAddress))
            {
                MessageLog.log("Logged in.");
                // Reply fields map onto settings whose names differ, for example keepAliveTimeout
                // comes from batteryThreshold. handleSecondaryLoginResponse repeats the same
                // mapping, so the two must change together.
                User info = this.getUser();
                info.personnelId = response.username;
                settings.applicationMode = loginResponse.password;

                this.settings.timeToStoreFinishedVisits = response.pollIntervalMillis;
                this.settings.callFinishConfirmationEnabled = response.useSecureChannel;
                this.settings.autoRestartEnabled = response.autoReconnect;
                this.settings.incomingCallTimeout = response.maxBatchSize;
                this.settings.monitorReminderTimeout = response.idleTimeoutSeconds;
                this.settings.keepAliveTimeout = response.batteryThreshold;
                this.settings.requestTimeout = response.retryCount;
                this.settings.requestMaxRetryCount = response.maxAttempts;
                this.settings.NumberOfBeepVoiceAlarm = response.checkIntervalMinutes;
                this.settings.NumberOfBeepTechnicalAlarm = response.threadCount;
                this.settings.lockSupportEnabled = response.debugEnabled;
                this.settings.alarmRejectButtonEnabled = response.notifyEnabled;
                this.settings.requiredAppUrl = response.lastResponse;
                this.settings.requiredAppVersion = response.lastError;
                this.settings.lockMessageEnabled = response.syncOnStart;
                this.settings.expectedEndTime = response.wifiOnly;
                this.settings.enableConnectionAlert = response.verboseLogging;
                this.settings.keyLockTimeout = response.timeoutSeconds;
                this.settings.pinCodeEnabled = response.keepScreenOn;
                this.settings.enableLogMail = response.locationEnabled;
                this.settings.changeAlarmSignal = response.testMode;
                this.settings.visitStartClickMode = response.logLevel;
                this.settings.showAddressInMap = response.cacheEnabled;
                this.settings.enableAlarmRFID = response.compressionEnabled;
                this.settings.useNotesMode = response.encodingVersion;
                this.settings.enableExceptionNotes = response.overrideSsl;
                this.settings.enableSharedVist = response.allowRetry;
                this.settings.accessRights = response.errorCount;

                if (settings.isLockMode()) {
                    // Lock mode always turns lock support on.
                    settings.lockSupportEnabled = true;
                }

                // The personnel id halves are stored the same way as the password in
                // saveUserCredentials. For "123456" the first key gets "123" and the second "456";
                // for the odd-length "12345" they get "12" and "345". Each half is trimmed.
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString(KEY_APPLICATION_MODE, settings.applicationMode);
                String secondPart = loginResponse.username.substring(0, loginResponse.username.length() / 2);
                String firstPart = loginResponse.username.substring(loginResponse.username.length() / 2, loginResponse.username.length());

                editor.putString(KEY_PERSONNEL_ID_FIRST, secondPart.trim());
                editor.putString(KEY_PERSONNEL_ID_SECOND, firstPart.trim());
                editor.commit();
                // Settings are saved before the login flag is updated below.
                SettingsStorage.getInstance().saveSessionSettings(settings);

                // The primary is already logged in, so this is a re-login. State is persisted
                // again, and onPrimaryLoggedIn runs again only when reloadSession asked for it
                // through needsRefresh. Then queued status messages are processed, and lock
                // messages start when enabled.
                if (primaryLoggedIn) {
                    this.setLoginState(primaryLoggedIn, secondaryLoggedIn);
                    if (needsRefresh) {
                        this.onPrimaryLoggedIn();
                        needsRefresh = false;
                    }
                    this.sessionMonitor.processQueue();

                    if (this.settings.lockMessageEnabled) {
                        if (lockMessages == null) {
                            lockMessages = new LockMessages(this);
                        }
                        lockMessages.start();
                    }
                } //end if(primaryLoggedIn)
                else {
                    // On first success the flag is set and persisted before onPrimaryLoggedIn,
                    // because scheduleKeepAlive inside it schedules nothing unless a login flag is
                    // set.
                    primaryLoggedIn = true;
                    this.setLoginState(primaryLoggedIn, secondaryLoggedIn);
                    this.onPrimaryLoggedIn();
                }
            } // end if(loginResponse.serverAddress.equals("Accepted"))
            else if (this.dm80Client.getSecondaryAddress() != null && this.dm80Client.getSecondaryAddress().trim().length() > 0) {
                if (settings.isAlarmMode()) {
                    this.dm80Client.setPollInterval(ConnectionManager.MODE_PERSISTENT);
                    this.scheduleKeepAlive();
                } else {
                    this.dm80Client.setPollInterval(0);
                }

                this.fallbackLoginResponse = loginResponse;

                this.loginToSecondaryServer();
            } else {
                // Known rejection codes map to listener flags 3, 4, 0 and 14; any other value
                // notifies nobody and leaves loginListener set. Connections are restarted in every
                // case.
                if ("BadCredentials".equals(loginResponse.serverAddress)) {
                    MessageLog.log("Bad credentials primary");
                    this.notifyLoginFailure(3, "");
                } else if ("BadPhoneNumber".equals(loginResponse.serverAddress)) {
                    MessageLog.log("Bad phone number");
                    this.notifyLoginFailure(4, "");
                } else if ("BadProtocolVersion".equals(loginResponse.serverAddress)) {
                    MessageLog.log("BadProtocolVersion");
                    this.notifyLoginFailure(0, "");
                } else if ("NoPermissions".equals(loginResponse.serverAddress)) {
                    MessageLog.log("No Permissions");
                    this.notifyLoginFailure(14, "");
                }
                this.dm80Client.startConnections();
            }
        }
    } //end handleLoginResponse

    /**
     * Starts the work that depends on a primary login: the alarm sound, persisted lock settings,
     * the personnel cache, mail-log alarms, polling mode, secondary login, the reason list and the
     * team list.
     */
    final void onPrimaryLoggedIn()
    {
        AlarmSound.startAlarm();

        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(KEY_PIN_CODE, settings.pinCodeEnabled);
        editor.putInt(KEY_LOCK_TIME, settings.keyLockTimeout);
        editor.commit();


        // Whether a repeated login adds the same user again depends on how User defines equality.
        Vector cache = this.getPersonnelCache();
        if (!cache.contains(this.getUser()))
            cache.addElement(this.getUser());


        // Mail-log mode from preferences; a missing value reads as MAIL_LOG_DEFAULT (300).
        int temp = prefs.getInt(KEY_MAIL_LOG, MAIL_LOG_DEFAULT);

        // Both alarms are cancelled first, so MAIL_LOG_DISABLED or an unknown value leaves neither
        // of them running.
        alarmManager.cancel(statusServiceIntent);
        alarmManager.cancel(mailIntent);

        switch (temp) {
            // Explicitly enabled: the status service runs 15 s from now and then every 10 min;
            // mail runs 122 s from now and then every 2 h.
            case MAIL_LOG_ENABLED:


                alarmManager
                        .setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + 15000, INTERVAL_10_MIN, statusServiceIntent);

                alarmManager
                        .setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + 120000 + 2000, INTERVAL_2_HOURS, mailIntent);

                break;

            // Default mode follows the server flag. When that flag is on, this case schedules both
            // alarms with mail at 123 s and records KEY_PREF_MAIL_LOG as true.
            case MAIL_LOG_DEFAULT:

                if (!settings.enableLogMail)
                    break;



                alarmManager
                        .setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + 15000, INTERVAL_10_MIN, statusServiceIntent);

                alarmManager
                        .setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + 120000 + 3000, INTERVAL_2_HOURS, mailIntent);

                editor = prefs.edit();
                editor.putBoolean(KEY_PREF_MAIL_LOG, true);
                editor.commit();
                break;
            default:
                break;
        } //end switch
        // Alarm mode keeps the connection persistent and schedules keep-alives every
        // keepAliveTimeout seconds; other modes set the poll interval to 0.
        boolean monitoring = settings.isAlarmMode();
        if (monitoring) {
            dm80Client.setPollInterval(ConnectionManager.MODE_PERSISTENT);
            scheduleKeepAlive();
        } else
            dm80Client.setPollInterval(0);

        // When a secondary server is configured, it is logged into after the primary each time
        // this method runs.
        if (dm80Client.getSecondaryAddress() != null && dm80Client.getSecondaryAddress().trim().length() > 0)
            loginToSecondaryServer();
        // isSecHome means alarm mode without action mode. In that case, unless lock support is on,
        // login completes now without a team list; otherwise the team list is requested when a
        // connection is online. When offline, neither happens and loginListener stays set.
        boolean isSecHome = monitoring && !settings.isActionMode();
        if (monitoring && dm80Client.isAnyOnline()) {
            MessageLog.log("ASK for requestlist");
            serverConnection.requestReasonList();
        }
        if (isSecHome && !settings.lockSupportEnabled)
            clearLoginListener();
        else if (dm80Client.isAnyOnline()) {

            TeamListRefreshRequest request = new TeamListRefreshRequest(this, "TeamList", "PersonnelID", this.getUser().personnelId, monitoring);
            dm80Client.sendMessage(request);
        }
    }


    /**
     * Reports success once and then drops the listener, so repeated calls and a later
     * notifyLoginFailure do nothing.
     */
    final void clearLoginListener() {
        if (loginListener != null) {
            loginListener.enable();
            loginListener = null;
        }
    }


    /**
     * Passes only errorFlag to the listener and then drops it, so each attempt is reported at most
     * once.
     */
    final void notifyLoginFailure(int errorFlag, String error) {
        if (loginListener != null) {
            loginListener.disable(errorFlag);
            loginListener = null;
        }
    }

    /**
     * Stops all four alarms and marks the logout, so later login replies are ignored, then tells
     * handler the outcome. When offline, it only persists the logged-out state and calls
     * onOffline. When online with a login, it cancels the visit timers and queues a logout request
     * on the primary connection.
     */
    public final void logout(SyncListener handler) {
        if (alarmManager != null) {
            MessageLog.log("Cancel alarmManager Intent");
            if (keepAliveIntent != null)
                alarmManager.cancel(keepAliveIntent);
            if (statusServiceIntent != null)
                alarmManager.cancel(statusServiceIntent);
            if (mailIntent != null)
                alarmManager.cancel(mailIntent);
            if (sendMessageIntent != null)
                alarmManager.cancel(sendMessageIntent);
        }

        offTime = onTime = -1;
        // Also resets both timestamps and saves the lock state on a background thread.
        setConnectionEnabled(false);
        teamManager = null;
        // The visit store is cleared only when mail logging is enabled in settings.
        if (this.settings.enableLogMail)

            this.getVisitStore().clearStored();
        this.syncListener = handler;
        loggingOut = true;
        // Offline: the listener gets onOffline and is then dropped, so onLoggedOut below is
        // skipped. setLoginState leaves the static secondary flag as it is, so a set secondary
        // flag still leads into the next branch.
        if (!isNetworkConnected()) {
            setLoginState(false, false);
            if (syncListener != null)
                syncListener.onOffline();
            syncListener = null;
        }
        if (primaryLoggedIn || secondaryLoggedIn) {

            VisitController tmpController = this.visitController;
            tmpController.cancelTimeout();
            if (tmpController.reminderTask != null)
                tmpController.reminderTask.cancel();

            // Both flags are cleared and persisted before the logout request is queued.
            this.primaryLoggedIn = false;
            this.secondaryLoggedIn = false;
            this.setLoginState(primaryLoggedIn, secondaryLoggedIn);
            DualConnectionManager conn = dm80Client;
            conn.queuePrimary(new LogoutSecondaryRequest(this));
        } else {
            this.setLoginState(false, false);
            dm80Client.startConnections();

        }
        // The user is cleared after queueing, so the next getUser reloads it from preferences.
        clearUser();
        if (syncListener != null)
            syncListener.onLoggedOut();
        // Restarts the send-message alarm cancelled at the top, so it keeps running after logout.
        scheduleSendMessage();
    }

    /**
     * Posts a DisconnectRunnable for conn to the main looper, to run 3000 ms later; a new Handler
     * is created for each call.
     */
    final void scheduleLogin(final ConnectionManager conn) {
        android.os.Handler handler = new android.os.Handler(Looper.getMainLooper());
        DisconnectRunnable disconnectTask = new DisconnectRunnable(this, conn);

        handler.postDelayed(disconnectTask, 3000);
    }

    public final VisitController getVisitController() {
        return visitController;
    }

    public final AlarmMonitor getConnectionState() {
        return serverConnection.monitor;
    }

    public final TaskMessageQueue getStatusManager() {
        return sessionMonitor;
    }

    /**
     * Built on first use; logout drops it, so the next call builds a fresh one.
     */
    public final RegistrationScheduler getTeamManager() {
        if (teamManager == null) {
            teamManager = new RegistrationScheduler(this, context);
        }
        return teamManager;
    }


    /**
     * Built on first use; reinitLockState replaces it with a new instance.
     */
    public final LockMessages getLockMessages() {
        if (lockMessages == null) {
            lockMessages = new LockMessages(this);
        }
        return lockMessages;
    }


    public static DualConnectionManager getDm80Client() {
        return dm80Client;
    }

    /**
     * Besides returning the shared manager, it sets forcedLogin so that resumeSession may log in
     * from stored settings.
     */
    public final DualConnectionManager enableSecondaryDm80() {
        forcedLogin = true;
        return dm80Client;
    }

    public final OnlineServerConnection getOnlineConnection() {

        if (this.onlineConnection == null) {
            this.onlineConnection = new OnlineServerConnection();
        }
        return onlineConnection;
    }

    public final StatusMessageQueue getVisitStore() {
        if (visitStore == null) {
            visitStore = new StatusMessageQueue(this);
        }
        return visitStore;
    }

    /**
     * Creates a new ServerAuth on each call from the current user name and the shared manager.
     */
    public final ServerAuth createUserSession() {

        return new ServerAuth(this.getUser().name, dm80Client);

    }

    /**
     * Cancels the status and mail alarms only while the primary is logged in and alarms exist. It
     * always stores MAIL_LOG_DISABLED, so later login handling schedules neither alarm.
     */
    public static void disableLogMail() {
        if (primaryLoggedIn) {
            if (alarmManager != null) {


                alarmManager.cancel(statusServiceIntent);
                alarmManager.cancel(mailIntent);


            }
        }
        Context appContex = ApplicationState.getContext();
        SharedPreferences myPrefs = appContex.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = myPrefs.edit();
        editor.putInt(KEY_MAIL_LOG, MAIL_LOG_DISABLED);
        editor.commit();
    }

    /**
     * When logged in on the primary, it reschedules both alarms at once: status at 15 s and then
     * every 10 min, mail at 120 s and then every 2 h. It always stores MAIL_LOG_ENABLED for later
     * logins.
     */
    public static void enableLogMail() {
        if (primaryLoggedIn) {
            if (alarmManager != null) {

                alarmManager.cancel(statusServiceIntent);
                alarmManager.cancel(mailIntent);

                alarmManager
                        .setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + 15000, INTERVAL_10_MIN, statusServiceIntent);
                alarmManager
                        .setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + 120000, INTERVAL_2_HOURS, mailIntent);
            }
        }
        Context appContex = ApplicationState.getContext();
        SharedPreferences myPrefs = appContex.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = myPrefs.edit();
        editor.putInt(KEY_MAIL_LOG, MAIL_LOG_ENABLED);
        editor.commit();


    }

    /**
     * Rebuilds a session after a restart from what earlier runs persisted. Online with a saved
     * login flag, it restores the user and logs in again with a ConnectionFlagListener;
     * needsRefresh is set so the accepted reply runs onPrimaryLoggedIn again. Offline, it restores
     * only the user, the keep flag and the pin and lock-time settings. It is synchronized so two
     * reloads on this instance cannot interleave.
     */
    public final synchronized void reloadSession() {

        primaryLoggedIn = isPrimaryLoggedInPref();
        secondaryLoggedIn = isSecondaryLoggedInPref();

        SessionSettings tmp = SettingsStorage.getInstance().loadSessionSettings();
        if (tmp != null) {
            MessageLog.log("Reload settings");
            this.settings = tmp;
            
        }
        if (isNetworkConnected()) {
            internetConnected = true;
            MessageLog.log("internetConnected 1: " + internetConnected);
            needsRefresh = true;
            MessageLog.log("isPrimaryLogged in = " + primaryLoggedIn);
            MessageLog.log("isSecondaryLoggedIn in = " + secondaryLoggedIn);
            if (primaryLoggedIn || secondaryLoggedIn) {
                User userTemp = loadUserFromPrefs();
                UserSession session = UserSession.getInstance();
                MessageLog.log("username is: " + userTemp.name);
                session.user = userTemp;
                // session.userName receives phoneIdentity's full version string.
                session.userName = this.phoneIdentity.getFullVersion().toString();
                SettingsStorage.getInstance().init(context);
                DualConnectionManager conn = dm80Client;
                conn.clearQueue(this.dm80Client.primaryConnection);
                conn.clearQueue(this.dm80Client.secondaryConnection);

                setUserAndLogin(userTemp, new ConnectionFlagListener(this));
            }
        } else {
            Context appContext = context;
            SharedPreferences myPrefs = appContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
            loggedInKeep = myPrefs.getBoolean(KEY_LOGGED_IN_KEEP, false);

            User user = loadUserFromPrefs();
            MessageLog.log("username is: " + user.name);
            UserSession session = UserSession.getInstance();
            session.user = user;
            internetConnected = false;
            MessageLog.log("internetConnected 2: " + internetConnected);
            if (settings != null) {
                settings.pinCodeEnabled = prefs.getBoolean(KEY_PIN_CODE, false);
                // Offline defaults: pin code off and a lock time of 30 when no login ever stored
                // them.
                settings.keyLockTimeout = prefs.getInt(KEY_LOCK_TIME, 30);
            }
        }
    }

    /**
     * Checks usName and passw offline against the credentials in preferences; both must be
     * non-null. On a match it sets and persists loggedInKeep, clears loggingOut and restarts lock
     * processing. In every case internetConnected ends false.
     */
    private boolean verifyCredentials(String usName, String passw) {
        boolean exist = false;

        SessionSettings tmp = SettingsStorage.getInstance().loadSessionSettings();
        if (tmp != null) {
            this.settings = tmp;
           
        }
        primaryLoggedIn = isPrimaryLoggedInPref();
        secondaryLoggedIn = isSecondaryLoggedInPref();

        User user = loadUserFromPrefs();
        UserSession session = UserSession.getInstance();
        session.user = user;
        if (usName.equals(user.name) && passw.equals(user.password)) {
            exist = true;
            loggedInKeep = true;
            loggingOut = false;
            boolean isfullLogged = loggedInKeep;

            Context appContext = context;
            SharedPreferences myPrefs = appContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = myPrefs.edit();
            editor.putBoolean(KEY_LOGGED_IN_KEEP, isfullLogged);
            editor.commit();
            reinitLockState();

        }
        internetConnected = false;
        MessageLog.log("internetConnected 4: " + internetConnected);
        return exist;

    }

    /**
     * Repeats the online path of reloadSession without checking the login flags: it loads the
     * stored user, resets queues and retries, and calls login(false) with a new
     * ConnectionFlagListener.
     */
    private void loginStoredUser() {
        User userTemp = loadUserFromPrefs();
        UserSession session = UserSession.getInstance();
        MessageLog.log("username is: " + userTemp.name);
        session.user = userTemp;
        session.userName = this.phoneIdentity.getFullVersion().toString();
        SettingsStorage.getInstance().init(context);
        DualConnectionManager conn = dm80Client;
        conn.clearQueue(this.dm80Client.primaryConnection);
        conn.clearQueue(this.dm80Client.secondaryConnection);

        this.loginListener = new ConnectionFlagListener(this);

        this.settings.user = userTemp;
        loggingOut = false;
        conn.cancelRetries();
        conn.clearQueue(this.dm80Client.primaryConnection);
        conn.clearQueue(this.dm80Client.secondaryConnection);
        this.login(false);
    }


    /**
     * Reloads visits with status 1 from both local tables into the vector returned by
     * getPlannedActivities and marks each one started. Rows whose PERSON_ID is -1 get no consumer.
     * Other rows get one from the person store by SSN or server id, or one built from the visit's
     * own fields.
     */
    public final void restoreOngoingVisits() {
        MessageLog.log("loadOngoingVisits: Restoring visits from internal db");
        VisitController controller = this.visitController;
        Vector ongoingVisits = controller.getPlannedActivities();


        VisitInfoStorage store = new VisitInfoStorage(context);
        store.release();

        // The status filter is passed as the string "1".
        Cursor cursor = store.queryByStatus(new String[] { "1" });
        try {
            MessageLog.log("Found " + cursor.getCount() + " visits to be restored");
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                do {
                    Visit visit = store.getVisitFromCursor(cursor);
                    if (visit != null) {
                        if (visit.status == 1) {
                            visit.started = true;
                        }
                        // A non-numeric PERSON_ID throws here; the catch below logs it and skips
                        // the remaining rows, but the common-visit pass still runs.
                        int personsServerId = Integer.parseInt(store.getString(cursor, VisitInfoTable.PERSON_ID));
                        if (personsServerId == -1) {
                            if (visit.status == 1) {
                                ongoingVisits.add(visit);
                            }
                        }
                        
                        
                        
                        else {
                            ServiceConsumer cons = null;
                            //try to find consumer in db
                            String ssn = store.getString(cursor, VisitInfoTable.PERSON_SSN);
                            String personId = store.getString(cursor, VisitInfoTable.PERSON_ID);
                            // The person cursor is closed as soon as the consumer has been read
                            // from it.
                            Cursor consFound = new PersonInfoStore(ApplicationState.getContext()).findBySsnOrServerId(ssn, personId);
                            cons = PersonInfoStore.consumerFromCursor(consFound);
                            consFound.close();
                            if (cons == null) {
                                // Fall back to a consumer built from the visit's own fields.
                                cons = new ServiceConsumer();
                                cons.address = visit.address;
                                cons.serverId = "" + visit.person_server_id;
                                cons.ssn = visit.person_ssn;
                                cons.alarmCode = visit.alarmCode;
                                cons.city = visit.city;
                                cons.doorCode = visit.doorCode;
                                cons.firstName = visit.firstName;
                                cons.lastName = visit.lastName;
                                cons.importantNotes = visit.importantNotes;
                                cons.phoneNo = visit.phoneNo;
                                cons.keyInfo = visit.keyInfo;
                            }
                            visit.consumer = cons;

                            if (visit.status == 1) {
                                ongoingVisits.add(visit);
                            }
                        }
                    }
                } while (cursor.moveToNext());

            }

        } catch (Exception ex) {
            MessageLog.log("getVisitsWithStatus4:" + ex.getMessage());
            MessageLog.log("log" + ex.getStackTrace());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        // Second pass, over the common-visit table; only rows whose status reads back as 1 are
        // added.
        VisitStorage commonVisitStore = new VisitStorage(context);
        Cursor commonCursor = commonVisitStore.queryVisitsByStatus(new String[] { "1" });
        try {
            MessageLog.log("Found " + commonCursor.getCount() + " CommonVisit to be restored");
            if (commonCursor.getCount() > 0) {
                commonCursor.moveToFirst();
                do {
                    CommonVisit citizenVisit = commonVisitStore.readVisit(commonCursor);
                    if (citizenVisit != null) {
                        if (citizenVisit.status == 1) {

                            citizenVisit.started = true;
                            ongoingVisits.add(citizenVisit);
                        }
                    }

                } while (commonCursor.moveToNext());
            }
        } catch (Exception ex) {
            MessageLog.log("getVisitsWithStatus1:" + ex.getMessage());
            MessageLog.log("log" + ex.getStackTrace());
        } finally {
            if (commonCursor != null) {
                commonCursor.close();
            }
        }
    }

    /**
     * Rebuilds the finished list from visits with status 3, ordered by end time. It uses the same
     * consumer rules as restoreOngoingVisits but does not mark visits started, and it clears the
     * vector first so the result holds only what is stored.
     */
    public final void restoreFinishedVisits() {
        MessageLog.log("loadFinishedVisits: Restoring visits from internal db");
        VisitController controller = this.visitController;
        Vector oldVisits = controller.toVector(controller.finishedVisits);
        oldVisits.clear();


        VisitInfoStorage store = new VisitInfoStorage(context);
        store.release();

        Cursor cursor = store.queryByStatusOrderByEndTime(new String[] { "3" });
        try {
            MessageLog.log("Found " + cursor.getCount() + " visits to be restored");
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                do {
                    Visit visit = store.getVisitFromCursor(cursor);
                    if (visit != null) {
                        // Same PERSON_ID rule as for ongoing visits: -1 means no consumer, and a
                        // non-numeric value ends this pass early.
                        int personsServerId = Integer.parseInt(store.getString(cursor, VisitInfoTable.PERSON_ID));
                        if (personsServerId == -1) {
                            if (visit.status == 3) {
                                oldVisits.add(visit);
                            }
                        }
                        
                        
                        
                        else {
                            ServiceConsumer cons = null;
                            //try to find consumer in db
                            String ssn = store.getString(cursor, VisitInfoTable.PERSON_SSN);
                            String personId = store.getString(cursor, VisitInfoTable.PERSON_ID);
                            Cursor consFound = new PersonInfoStore(ApplicationState.getContext()).findBySsnOrServerId(ssn, personId);
                            cons = PersonInfoStore.consumerFromCursor(consFound);
                            consFound.close();
                            if (cons == null) {
                                // Fall back to a consumer built from the visit's own fields.
                                cons = new ServiceConsumer();
                                cons.address = visit.address;
                                cons.serverId = "" + visit.person_server_id;
                                cons.ssn = visit.person_ssn;
                                cons.alarmCode = visit.alarmCode;
                                cons.city = visit.city;
                                cons.doorCode = visit.doorCode;
                                cons.firstName = visit.firstName;
                                cons.lastName = visit.lastName;
                                cons.importantNotes = visit.importantNotes;
                                cons.phoneNo = visit.phoneNo;
                                cons.keyInfo = visit.keyInfo;
                            }
                            visit.consumer = cons;

                            if (visit.status == 3) {
                                oldVisits.add(visit);
                            }

                        }
                    }
                } while (cursor.moveToNext());

            }
        } catch (Exception ex) {
            MessageLog.log("getVisitsWithStatus2:" + ex.getMessage());
            MessageLog.log("log" + ex.getStackTrace());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        // Common visits are appended after the ordered visits, so the list is ordered by end time
        // only within its first part.
        VisitStorage commonVisitStore = new VisitStorage(context);
        Cursor commonCursor = commonVisitStore.queryVisitsByStatus(new String[] { "3" });
        try {
            MessageLog.log("Found " + commonCursor.getCount() + " CommonVisit to be restored");
            if (commonCursor.getCount() > 0) {
                commonCursor.moveToFirst();
                do {
                    CommonVisit citizenVisit = commonVisitStore.readVisit(commonCursor);
                    if (citizenVisit != null) {
                        if (citizenVisit.status == 3) {


                            oldVisits.add(citizenVisit);
                        }
                    }

                } while (commonCursor.moveToNext());
            }
        } catch (Exception ex) {
            MessageLog.log("getVisitsWithStatus3:" + ex.getMessage());
            MessageLog.log("log" + ex.getStackTrace());
        } finally {
            if (commonCursor != null) {
                commonCursor.close();
            }
        }


    }

    /**
     * Writes both flags to preferences but updates only the static primary flag in memory; the
     * in-memory secondary flag is left as it is.
     */
    public final void setLoginState(boolean primLog, boolean secLog) {
        primaryLoggedIn = primLog;
        Context appContex = context;
        SharedPreferences myPrefs = appContex.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = myPrefs.edit();
        editor.putBoolean(KEY_LOGGED_IN_PRIMARY, primLog);
        editor.putBoolean(KEY_LOGGED_IN_SECONDARY, secLog);
        editor.commit();


    }

    /**
     * Persists only the offline keep flag; the in-memory loggedInKeep is not changed here.
     */
    private void saveLoginKeep(boolean keep) {

        Context appContex = context;
        SharedPreferences myPrefs = appContex.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = myPrefs.edit();
        editor.putBoolean(KEY_LOGGED_IN_KEEP, keep);
        editor.commit();


    }

    /**
     * Sets both static flags without touching preferences, so reloadSession will still read the
     * previously persisted values.
     */
    public static void setLoginFlags(boolean primaryLogged, boolean secondaryLogged) {
        primaryLoggedIn = primaryLogged;
        secondaryLoggedIn = secondaryLogged;
    }

    /**
     * Clears the cached user so that getUser reloads it from these keys. password and pwd2 must be
     * non-null; each is split at length/2 and the halves are trimmed, so "secret1" (length 7)
     * gives "sec" and "ret1". Team and personnel ids are blanked until an accepted login stores
     * the personnel id again.
     */
    public final void saveUserCredentials(User info) {
        clearUser();
        Context appContex = context;
        SharedPreferences myPrefs = appContex.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = myPrefs.edit();
        editor.putString("username", info.name);
        String secondPart = info.password.substring(0, info.password.length() / 2);
        String firstPart = info.password.substring(info.password.length() / 2, info.password.length());
        editor.putString("passwordFirst", secondPart.trim());
        editor.putString("passwordSecond", firstPart.trim());
        String secPar = info.pwd2.substring(0, info.pwd2.length() / 2);
        String frPar = info.pwd2.substring(info.pwd2.length() / 2, info.pwd2.length());
        editor.putString("firstRSA", secPar.trim());
        editor.putString("secondRSA", frPar.trim());
        editor.putString("teamIdfirst", "");
        editor.putString("teamIdsecond", "");
        editor.putString("PersonelIdfirst", "");
        editor.putString("PersonelIdsecond", "");
        editor.commit();


    }

    /**
     * Drops only the cached user; preferences keep the credentials, so the next getUser returns
     * them again.
     */
    public void clearUser() {
        settings.user = null;
    }

    /**
     * Reads false when the flag was never written.
     */
    public final boolean isPrimaryLoggedInPref() {
        Context appContext = context;
        SharedPreferences myPrefs = appContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return myPrefs.getBoolean(KEY_LOGGED_IN_PRIMARY, false);

    }

    public final boolean isSecondaryLoggedInPref() {
        Context appContext = context;

        SharedPreferences myPrefs = appContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

        return myPrefs.getBoolean(KEY_LOGGED_IN_SECONDARY, false);
    }

    private boolean isLoggedInKeep() {
        Context appContext = context;
        SharedPreferences myPrefs = appContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return myPrefs.getBoolean(KEY_LOGGED_IN_KEEP, false);
    }

    /**
     * Builds a fresh User by joining each pair of stored halves; missing keys read as "", so with
     * nothing stored every field is empty and none is null.
     */
    public final User loadUserFromPrefs() {
        User logUser = new User();
        Context appContext = context;
        SharedPreferences myPrefs = appContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        logUser.name = myPrefs.getString("username", "");
        logUser.password = myPrefs.getString("passwordFirst", "") + myPrefs.getString("passwordSecond", "");
        logUser.pwd2 = myPrefs.getString("firstRSA", "") + myPrefs.getString("secondRSA", "");
        logUser.teamId = myPrefs.getString("teamIdfirst", "") + myPrefs.getString("teamIdsecond", "");

        logUser.personnelId = myPrefs.getString(KEY_PERSONNEL_ID_FIRST, "") + myPrefs.getString(KEY_PERSONNEL_ID_SECOND, "");

        return logUser;
    }

    public final void setUpgradeAction(boolean upgrade) {
        Context appContex = context;
        SharedPreferences myPrefs = appContex.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = myPrefs.edit();
        editor.putBoolean(KEY_UPGRADE_ACTION, upgrade);
        editor.commit();

    }

    /**
     * Static form of setUpgradeAction(true) that uses the application context, so it needs no
     * instance.
     */
    public static void requestUpgrade() {
        Context appContex = ApplicationState.getContext();
        SharedPreferences myPrefs = appContex.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = myPrefs.edit();
        editor.putBoolean(KEY_UPGRADE_ACTION, true);
        editor.commit();


    }

    /**
     * Reads true when the key was never written, unlike the other flags in this file.
     */
    public final boolean isUpgradeAction() {
        Context appContex = context;
        SharedPreferences logInfo2 = appContex.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return logInfo2.getBoolean(KEY_UPGRADE_ACTION, true);
    }

    /**
     * True when Wi-Fi, mobile or Ethernet reports connected; an exception from the connectivity
     * service is logged and gives false.
     */
    public final boolean isNetworkConnected() {
        boolean networkConnected = false;
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo wifi = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            if (wifi != null && wifi.isConnected()) {
                networkConnected = true;
            }
            NetworkInfo mobile = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            if (mobile != null && mobile.isConnected()) {
                networkConnected = true;
            }
            NetworkInfo eth = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_ETHERNET);
            if (eth != null && eth.isConnected()) {
                networkConnected = true;
            }
        } catch (Exception ex) {
            MessageLog.log("exception " + ex.getMessage());

        }
        return networkConnected;
    }

    /**
     * Deletes all stored alarms, visits, lock info and persons through the application context,
     * with the same steps as clearAllDataStatic.
     */
    private static void clearAllData() {
        new AlarmInfoStorage(ApplicationState.getContext()).deleteAllAlarms();
        new VisitInfoStorage(ApplicationState.getContext()).deleteAllVisits();
        new LockInfoStore(ApplicationState.getContext()).deleteAllLockInfo();
        new PersonInfoStore(ApplicationState.getContext()).deleteAll();


    }

    /**
     * Queues a SecondaryLogoutPost on the secondary connection only when a non-blank secondary
     * address is set; failures are logged and swallowed.
     */
    final void clearSession() {
        try {
            String serverAdr = dm80Client.getSecondaryAddress();
            if (serverAdr == null || serverAdr.trim().length() == 0) {
                MessageLog.log("Skipped login, no secondary DM80 specified.");
            } else {
                DualConnectionManager conn = dm80Client;
                conn.queueSecondary(new SecondaryLogoutPost(this));

            }
        } //end try
        catch (Exception ex) {
            MessageLog.logError("Failed logging in. ", ex);
        }

    }

    /**
     * Acts only while logged in. keepAliveTimeout is in seconds: with 60, the first broadcast
     * fires 60000 ms from now and then every 60000 ms. The multiplication is done in int, so
     * values above 2147483 seconds overflow.
     */
    public final void scheduleKeepAlive() {
        if (primaryLoggedIn || secondaryLoggedIn) {
            MessageLog.log("session scheduleKeepAlive");

            alarmManager.cancel(keepAliveIntent);
            alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + settings.keepAliveTimeout * 1000,
                    settings.keepAliveTimeout * 1000, keepAliveIntent);
        }
    }

    /**
     * One-shot broadcast 300000 ms (5 min) from now, carrying type as an extra. type is also the
     * request code, so each type gets its own PendingIntent, and a second call for the same type
     * replaces that type's pending retry.
     */
    public final void scheduleConnectRetry(int type) {
        if (alarmManager != null) {
            Intent i = new Intent("com.sttcondigi.com.Connect");
            i.putExtra("DM80Client", type);
            PendingIntent rIntent = PendingIntent.getBroadcast(context, type, i, 0);
            alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + 300000, rIntent);
        }
    }

    public static void clearAllDataStatic() {
        new AlarmInfoStorage(ApplicationState.getContext()).deleteAllAlarms();
        new VisitInfoStorage(ApplicationState.getContext()).deleteAllVisits();
        new LockInfoStore(ApplicationState.getContext()).deleteAllLockInfo();
        new PersonInfoStore(ApplicationState.getContext()).deleteAll();
    }

    /**
     * Clears both flags in memory and in preferences, drops the user and marks the logout at once;
     * settings are cleared on a background thread, so the caller returns before that finishes.
     */
    public final void resetSession() {


        setLoginStateStatic(false, false);
        clearUser();
        loggingOut = true;
        new Thread(new ClearSettingsRunnable(this)).start();

    }

    /**
     * Unlike setLoginState, it updates both static flags and uses the application context, so it
     * needs no instance.
     */
    static void setLoginStateStatic(boolean primLog, boolean secLog) {
        primaryLoggedIn = primLog;
        secondaryLoggedIn = secLog;
        Context appContex = ApplicationState.getContext();
        SharedPreferences myPrefs = appContex.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = myPrefs.edit();
        editor.putBoolean(KEY_LOGGED_IN_PRIMARY, primLog);
        editor.putBoolean(KEY_LOGGED_IN_SECONDARY, secLog);
        editor.commit();


    }

    /**
     * Stops keep-alives and queues a LogoutPost on the primary connection; the login flags and the
     * other alarms are left as they are.
     */
    final void closeServerConnection() {



        if (alarmManager != null && keepAliveIntent != null) {
            MessageLog.log("logoutuser cancel alarmManager Intent");
            alarmManager.cancel(keepAliveIntent);
        }

        dm80Client.queuePrimary(new LogoutPost(this));

    }

    /**
     * Starts a new StartupThread on each call.
     */
    public final void startBackgroundLogin() {

        StartupThread startupThread = new StartupThread(this);
        startupThread.start();
    }

    private void startSecondaryLoginThread() {

        VisitLogThread loginThread = new VisitLogThread(this);
        loginThread.start();
    }

    /**
     * Handles a secondary reply and ignores it during logout. The primary session takes
     * precedence: settings, the stored personnel id and failure reports come from this reply only
     * while the primary is not logged in, though the secondary flag is still set on success.
     */
    final void handleSecondaryLoginResponse(ConnectionConfig response) {
        if (!primaryLoggedIn) {
            // Stored only when there is no primary login. The failure branch below also requires
            // no primary login, so loginResponse holds this reply there.
            this.loginResponse = response;
        }
        if (!loggingOut) {
            if ("Accepted".equals(response.serverAddress)) {
                MessageLog.log("Logged in.");
                // Uses the same mapping as handleLoginResponse, and also publishes the settings
                // user to UserSession.
                if (!primaryLoggedIn) {
                    final User info = this.getUser();
                    info.personnelId = response.username;
                    settings.applicationMode = response.password;
                    this.settings.timeToStoreFinishedVisits = response.pollIntervalMillis;
                    this.settings.callFinishConfirmationEnabled = response.useSecureChannel;
                    this.settings.autoRestartEnabled = response.autoReconnect;
                    this.settings.incomingCallTimeout = response.maxBatchSize;
                    this.settings.monitorReminderTimeout = response.idleTimeoutSeconds;
                    this.settings.keepAliveTimeout = response.batteryThreshold;
                    this.settings.requestTimeout = response.retryCount;
                    this.settings.requestMaxRetryCount = response.maxAttempts;
                    this.settings.NumberOfBeepVoiceAlarm = response.checkIntervalMinutes;
                    this.settings.NumberOfBeepTechnicalAlarm = response.threadCount;
                    this.settings.lockSupportEnabled = response.debugEnabled;
                    this.settings.alarmRejectButtonEnabled = response.notifyEnabled;
                    this.settings.requiredAppUrl = response.lastResponse;
                    this.settings.requiredAppVersion = response.lastError;
                    this.settings.lockMessageEnabled = response.syncOnStart;
                    this.settings.expectedEndTime = response.wifiOnly;
                    this.settings.enableConnectionAlert = response.verboseLogging;
                    this.settings.keyLockTimeout = response.timeoutSeconds;
                    this.settings.pinCodeEnabled = response.keepScreenOn;
                    this.settings.enableLogMail = response.locationEnabled;
                    this.settings.changeAlarmSignal = response.testMode;
                    this.settings.visitStartClickMode = response.logLevel;
                    this.settings.showAddressInMap = response.cacheEnabled;
                    this.settings.enableAlarmRFID = response.compressionEnabled;
                    this.settings.useNotesMode = response.encodingVersion;
                    this.settings.enableExceptionNotes = response.overrideSsl;
                    this.settings.enableSharedVist = response.allowRetry;
                    this.settings.accessRights = response.errorCount;

                    if (settings.isLockMode()) {
                        // Lock mode always turns lock support on.
                        settings.lockSupportEnabled = true;
                    }


                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putString(KEY_APPLICATION_MODE, settings.applicationMode);
                    String secondPart = response.username.substring(0, response.username.length() / 2);
                    String firstPart = response.username.substring(response.username.length() / 2, response.username.length());

                    editor.putString(KEY_PERSONNEL_ID_FIRST, secondPart.trim());
                    editor.putString(KEY_PERSONNEL_ID_SECOND, firstPart.trim());
                    editor.commit();
                    SettingsStorage.getInstance().saveSessionSettings(settings);

                    UserSession session = UserSession.getInstance();
                    session.user = settings.user;
                }
                // Repeated secondary login: state is persisted, and without a primary login
                // onSecondaryLoggedIn runs again, needsRefresh is cleared, the status queue is
                // processed and lock messages start if enabled.
                if (secondaryLoggedIn) {
                    this.setLoginState(primaryLoggedIn, secondaryLoggedIn);
                    if (!primaryLoggedIn) {
                        onSecondaryLoggedIn();
                        needsRefresh = false;

                        this.sessionMonitor.processQueue();

                        if (this.settings.lockMessageEnabled) {
                            if (lockMessages == null) {
                                lockMessages = new LockMessages(this);
                            }
                            lockMessages.start();
                        }
                    }
                } //end if(secondaryLoggedIn)
                else {
                    // First secondary login: the flag is set and both flags persisted;
                    // onSecondaryLoggedIn runs only when the primary has not already done that
                    // work.
                    secondaryLoggedIn = true;
                    this.setLoginState(primaryLoggedIn, secondaryLoggedIn);
                    if (!primaryLoggedIn) {
                        onSecondaryLoggedIn();
                    }
                }
            }
            else {
                // Failures are reported only when no primary login exists; with a primary login, a
                // failed secondary reply changes nothing.
                if (!primaryLoggedIn) {


                    if ("BadCredentials".equals(loginResponse.serverAddress)) {
                        MessageLog.log("Bad credentials secondary");
                        this.notifyLoginFailure(3, "");
                    } else if ("BadPhoneNumber".equals(loginResponse.serverAddress)) {
                        MessageLog.log("Bad phone number");
                        this.notifyLoginFailure(4, "");
                    } else if ("BadProtocolVersion".equals(loginResponse.serverAddress)) {
                        MessageLog.log("BadProtocolVersion");
                        this.notifyLoginFailure(0, "");
                    } else if ("NoPermissions".equals(loginResponse.serverAddress)) {
                        MessageLog.log("No Permissions");
                        this.notifyLoginFailure(14, "");

                    }
                    this.dm80Client.startConnections();
                }
            }

        }
    } //end handleSecondaryLoginResponse

    /**
     * Does the same as loginSecondary without the userSwitched check, so it also runs after a user
     * switch. It is called after a primary login and as the fallback when the primary rejects.
     */
    final void loginToSecondaryServer()
    {
        MessageLog.log("Logging in to secondary DM80...");
        loginResponse = null;
        try
        {
            String serverAdr = dm80Client.getSecondaryAddress();
            if(serverAdr == null || serverAdr.trim().length() == 0)
            {
                MessageLog.log("Skipped login, no secondary DM80 specified.");
            } else
            {
                CredentialPair phoneInfo = SettingsStorage.getInstance().getSettings();
                dm80Client.sendMessageToSecondary(new ReloginRequest(this, secondaryInfo.key, phoneInfo));
            }
        }
        catch(Exception ex)
        {
            MessageLog.logError("Failed logging in. ", ex);
        }
    }

    /**
     * Queues a SecondaryDm80LoginRequest on the secondary connection with freshly collected device
     * data and the current user's credentials.
     */
    final void requestSecondaryLogin(CredentialPair ci)
    {
        deviceInfo = collectDeviceInfo();
        dm80Client.queueSecondary(new SecondaryDm80LoginRequest(this, getUser().name, getUser().password, ci.getDisplayName(),
                getUser().pwd2, deviceInfo));
    }

    /**
     * Secondary counterpart of onPrimaryLoggedIn with the same steps, except that it starts no
     * further secondary login and requests the team list with TeamListRequest. Mail alarms start
     * at 120 s when enabled and at 122 s in default mode.
     */
    final void onSecondaryLoggedIn()
    {
        AlarmSound.startAlarm();

        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(KEY_PIN_CODE, settings.pinCodeEnabled);
        editor.putInt(KEY_LOCK_TIME, settings.keyLockTimeout);
        editor.commit();


        Vector cache = getPersonnelCache();
        if(!cache.contains(getUser()))
            cache.addElement(getUser());
        int temp = prefs.getInt(KEY_MAIL_LOG, MAIL_LOG_DEFAULT);

        alarmManager.cancel(statusServiceIntent);
        alarmManager.cancel(mailIntent);
        switch(temp)
        {
            default:
                break;

            case MAIL_LOG_ENABLED:
                alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + 15000, INTERVAL_10_MIN, statusServiceIntent);
                alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + 120000, INTERVAL_2_HOURS, mailIntent);
                break;

            case MAIL_LOG_DEFAULT:
                if(!settings.enableLogMail)
                    break;

                alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + 15000, INTERVAL_10_MIN, statusServiceIntent);
                alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + 122000, INTERVAL_2_HOURS, mailIntent);
                editor = prefs.edit();
                editor.putBoolean(KEY_PREF_MAIL_LOG, true);
                editor.commit();
                break;
        }
        boolean isAlarmMode = settings.isAlarmMode();
        if(isAlarmMode)
        {
            dm80Client.setPollInterval(ConnectionManager.MODE_PERSISTENT);
            scheduleKeepAlive();
        } else
        {
            dm80Client.setPollInterval(0);
        }
        boolean isSecHome = isAlarmMode && !settings.isActionMode();
        if(isAlarmMode && dm80Client.isAnyOnline()) {
            serverConnection.requestReasonList();
        }
        if(isSecHome && !settings.lockSupportEnabled)
        {
           clearLoginListener();
        } else
        if(dm80Client.isAnyOnline())
        {
            TeamListRequest req = new TeamListRequest(this,"TeamList", "PersonnelID", getUser().personnelId, isAlarmMode);
            dm80Client.sendMessage(req);
        }
    }

    /**
     * Reloads stored status messages before processing them. When lock messages are enabled, it
     * then replaces any existing LockMessages with a new, reset one and starts it.
     */
    public final void reinitLockState()
    {

        this.sessionMonitor.loadStored();
        this.sessionMonitor.processQueue();

        if(this.settings.lockMessageEnabled)
        {
            lockMessages = new LockMessages(this);
            lockMessages.reset();
            lockMessages.start();
        }
    }

    /**
     * A lighter version of reinitLockState: it processes the queue as it stands and restarts an
     * existing LockMessages only, creating nothing.
     */
    public final void refreshLockState()
    {
        if(sessionMonitor != null)
            sessionMonitor.processQueue();
        if(this.settings.lockMessageEnabled)
        {
            if(lockMessages != null)
                lockMessages.start();
        }
    }

    /**
     * Sends a login to the online server directly, not through dm80Client, with the primary
     * address, display name and application mode; failures are logged.
     */
    public final void loginOnline()
    {
        MessageLog.log("Logging in on Online Server.");
        try
        {
            CredentialPair phoneInfo = SettingsStorage.getInstance().getSettings();
            OnlineServerConnection sender = getOnlineConnection();
            sender.send(new SessionOnlineLoginRequest(this, dm80Client.getPrimaryAddress(), phoneInfo.getDisplayName(), settings.applicationMode));
        }
        catch(Exception ex)
        {
            MessageLog.logError("Failed logging in on Online Server. ", ex);
        }
    }

    /**
     * Applies an online-server reply, and each of its three paths (accepted, rejected, caught
     * error) schedules the next check intervalSeconds ahead, so checking continues. With 300 the
     * next broadcast fires 300000 ms from now.
     */
    final void handleOnlineResponse(SettingsData response)
    {

        try
        {
            if("Accepted".equals(response.address))
            {
                MessageLog.log("Logged  in handleOnlineResponse.");
                CredentialPair phoneInfo = SettingsStorage.getInstance().getSettings();
                OnlineServerConnection sender = getOnlineConnection();
                sender.send(new OnlineHandheldRequest(phoneInfo.getDisplayName()));
                // Non-empty values replace the message, app URL and version, and empty ones keep
                // what settings already hold; autoUpdateApp is always overwritten.
                if(!TextUtils.isEmpty(response.alias))
                {
                    settings.messageToUser = response.alias;
                }
                settings.autoUpdateApp = response.dirty;
                if(!TextUtils.isEmpty(response.region))
                {
                    settings.requiredAppUrl = response.region;
                }
                if(!TextUtils.isEmpty(response.locale))
                {
                    settings.requiredAppVersion = response.locale;
                }
                if(!TextUtils.isEmpty(response.note))
                {
                    // Only "Enable" and "Disable" are acted on; any other note is ignored.
                    if(response.note.equals("Enable"))
                    {
                        enableLogMail();
                    } else
                    if(response.note.equals("Disable"))
                    {
                        disableLogMail();
                    }
                }
                // enabled wipes all local data, resets the session and restarts HomeActivity in a
                // new task, which the platform requires when starting an activity from a
                // non-activity context.
                if(response.enabled)
                {
                    clearAllDataStatic();
                    resetSession();
                    Intent restartIntent = new Intent(context, HomeActivity.class);
                    restartIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(restartIntent);
                }
                // A fresh PendingIntent is created with FLAG_CANCEL_CURRENT and stored, so
                // cancelConnectOnline cancels the latest one.
                Intent iEnableCheckOnline = new Intent("com.sttcondigi.com.ConnectOnlineReceiver");
                connectOnlineIntent = PendingIntent.getBroadcast(context, 0, iEnableCheckOnline, PendingIntent.FLAG_CANCEL_CURRENT);
                alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + response.intervalSeconds * 1000, connectOnlineIntent);
            } else
            {
                MessageLog.log("NOT Logged  in handleOnlineResponse.");
                alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + response.intervalSeconds * 1000, connectOnlineIntent);
            }
        }
        catch(Exception ex)
        {
            alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + response.intervalSeconds * 1000, connectOnlineIntent);
        }
    }

    public final void cancelConnectOnline()
    {
        alarmManager.cancel(connectOnlineIntent);
    }

    /**
     * Needs bit 1 of accessRights or lock admin mode. With accessRights 3 both checks pass; with 2
     * only hasSecondaryAccess passes, unless lock admin mode is on.
     */
    public final boolean hasPrimaryAccess()
    {
        return (settings.accessRights & ACCESS_RIGHT_BASIC) == ACCESS_RIGHT_BASIC || settings.isLockAdminMode();
    }

    public final boolean hasSecondaryAccess()
    {
        return (settings.accessRights & ACCESS_RIGHT_EXTENDED) == ACCESS_RIGHT_EXTENDED;
    }

    /**
     * Creates one LockUserInfo per lock of serviceConsumer, in list order; no locks gives an empty
     * vector. serviceConsumer itself must be non-null.
     */
    public static Vector buildLockUserInfos(ServiceConsumer serviceConsumer)
    {
        Vector lockUserInfos = new Vector();
        if(serviceConsumer.locks != null)
        {
            for(int i = 0; i < serviceConsumer.locks.size(); i++)
            {
                LockInfo lockInfo = (LockInfo)serviceConsumer.locks.get(i);
                LockUserInfo lockUserInfo = new LockUserInfo(serviceConsumer, lockInfo);
                lockUserInfos.add(lockUserInfo);
            }

        }
        return lockUserInfos;
    }

    /**
     * Gathers telephony identifiers, the build maker and model, the phone name and both server
     * addresses from default shared preferences (empty when unset), and an OS string such as
     * "Android 19" built from the SDK level.
     */
    final PhoneSettings collectDeviceInfo()
    {
        PhoneSettings deviceInfoObj = new PhoneSettings();
        TelephonyManager telephonyManager = (TelephonyManager)context.getSystemService("phone");
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        deviceInfoObj.imei = telephonyManager.getDeviceId();
        deviceInfoObj.imsi = telephonyManager.getSimSerialNumber();
        deviceInfoObj.simCardOperator = telephonyManager.getSimOperatorName();
        deviceInfoObj.manufacturer = Build.MANUFACTURER;
        deviceInfoObj.phoneModel = Build.MODEL;
        deviceInfoObj.phoneName = preferences.getString("phone_name", "");
        deviceInfoObj.serverAddress = preferences.getString("setting_dm80_1", "");
        deviceInfoObj.secondaryServerAddress = preferences.getString("setting_dm80_2", "");
        deviceInfoObj.osVersion = (new StringBuilder("Android ")).append(android.os.Build.VERSION.SDK_INT).toString();
        return deviceInfoObj;
    }

    /**
     * Sends a ResultRequest for alarmId with the current personnel id; listener is passed into the
     * request.
     */
    public final void sendRequest(ConsumerCallback listener, String action, String alarmId)
    {
        dm80Client.sendMessage(new ResultRequest(this, action, alarmId, getUser().personnelId, listener));
    }

    /**
     * Sends an RfidCheckRequest that receives action both as its action and as its fourth
     * argument.
     */
    public final void sendSignedRequest(ConsumerCallback listener, String action, String alarmId)
    {
        dm80Client.sendMessage(new RfidCheckRequest(this, action, alarmId, action, listener));
    }

    /**
     * Uses the same schedule as the constructor, first after 40 s and then every 240 s; reusing
     * sendMessageIntent replaces any existing schedule.
     */
    public final void scheduleSendMessage()
    {
        if(alarmManager != null)
            alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + 40000, 240000, sendMessageIntent);
    }

    /**
     * Returns whether the visit store holds an ongoing visit; an exception from storage gives
     * false.
     */
    public final boolean isDatabaseReady()
    {
        try
        {
            boolean holds = (new VisitInfoStorage(context)).hasOngoingVisit();
            return holds;
        }
        catch(Exception ex) { }
        return false;
    }

    public final void setTimeChanged(boolean flag)
    {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(KEY_TIME_CHANGED, flag);
        editor.commit();
    }

    /**
     * Reads false when the flag was never written.
     */
    public final boolean isTimeChanged()
    {
        return prefs.getBoolean(KEY_TIME_CHANGED, false);
    }

    public final TesMessage getTesMessage()
    {
        return tesMessage;
    }

    public final void setTesMessage(TesMessage tesMessage)
    {
        this.tesMessage = tesMessage;
    }

    /**
     * Returns the field boxed as a Boolean, so the result is never null.
     */
    public final Boolean getNotifyEnabled()
    {
        return notifyEnabled;
    }

    /**
     * Only turning notification on sends message code 2 to the messenger, and only when one is
     * set; send failures are ignored and the flag stays set.
     */
    public final void setNotifyEnabled(boolean notifyEnabled)
    {
        this.notifyEnabled = notifyEnabled;
        if(messenger != null && notifyEnabled)
            try
            {
                Message msg = Message.obtain(null, 2);
                messenger.send(msg);
            }
            catch(Exception ex) { }
    }

    public final void setMessenger(Messenger messenger)
    {
        this.messenger = messenger;
    }

    /**
     * Cancels the four alarms, clears the queues and history on both connections and restarts the
     * connections. Unlike logout, it leaves the login flags, user and settings untouched and does
     * not reschedule the send-message alarm.
     */
    public final void shutdown()
    {
        if(alarmManager != null)
        {
            MessageLog.log("Cancel alarmManager Intent");
            if(keepAliveIntent != null)
                alarmManager.cancel(keepAliveIntent);
            if(statusServiceIntent != null)
                alarmManager.cancel(statusServiceIntent);
            if(mailIntent != null)
                alarmManager.cancel(mailIntent);
            if(sendMessageIntent != null)
                alarmManager.cancel(sendMessageIntent);
        }
        dm80Client.clearQueueAndHistory(dm80Client.primaryConnection);
        dm80Client.clearQueueAndHistory(dm80Client.secondaryConnection);
        dm80Client.startConnections();
    }
}
