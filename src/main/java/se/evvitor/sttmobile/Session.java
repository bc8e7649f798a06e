package se.evvitor.sttmobile;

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
import android.os.Message;
import android.os.PowerManager;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.util.Vector;

import se.evvitor.sttmobile.activity.HomeActivity;
import se.evvitor.sttmobile.activity.LockUserInfo;
import se.evvitor.sttmobile.activity.VersionLoader;
import se.evvitor.sttmobile.alarm.Alarm;
import se.evvitor.sttmobile.alarm.AlarmController;
import se.evvitor.sttmobile.alarm.AlarmMonitor;
import se.evvitor.sttmobile.alarm.NewAlarmUi;
import se.evvitor.sttmobile.data.LockInfo;
import se.evvitor.sttmobile.data.LoginResponse;
import se.evvitor.sttmobile.data.NoteInfo;
import se.evvitor.sttmobile.data.OnlineResponse;
import se.evvitor.sttmobile.data.PersonnelActivity;
import se.evvitor.sttmobile.data.ServiceConsumer;
import se.evvitor.sttmobile.data.SessionSettings;
import se.evvitor.sttmobile.data.StoredSettings;
import se.evvitor.sttmobile.data.Team;
import se.evvitor.sttmobile.data.User;
import se.evvitor.sttmobile.dm80.AuthRequiredRequest;
import se.evvitor.sttmobile.dm80.Dm80Client;
import se.evvitor.sttmobile.dm80.ListRequest;
import se.evvitor.sttmobile.dm80.LoginRequest;
import se.evvitor.sttmobile.dm80.LogoutPost;
import se.evvitor.sttmobile.dm80.OnlineHandeldRequest;
import se.evvitor.sttmobile.dm80.OnlineLoginRequest;
import se.evvitor.sttmobile.dm80.RegisterRFIDPost;
import se.evvitor.sttmobile.log.EventLog;
import se.evvitor.sttmobile.log.LogHandler;
import se.evvitor.sttmobile.service.ConnectionStatusService;
import unnamed.AlarmInfoStorage;
import se.evvitor.sttmobile.storage.CommonVisitStorage;
import se.evvitor.sttmobile.storage.LockInfoStorage;
import se.evvitor.sttmobile.storage.LoggedInUser;
import se.evvitor.sttmobile.storage.PersonInfoStorage;
import se.evvitor.sttmobile.storage.RfidMessageStatus;
import unnamed.SettingsStorage;
import unnamed.UserStorage;
import unnamed.VisitStorage;
import se.evvitor.sttmobile.storage.schema.VisitInfoTable;
import se.evvitor.sttmobile.util.RsaCipher;
import se.evvitor.sttmobile.util.SoundUtil;
import se.evvitor.sttmobile.visit.CommonVisit;
import se.evvitor.sttmobile.visit.Visit;
import se.evvitor.sttmobile.visit.VisitController;
import se.jalrizo.mobile.lock.SttLoginHelper;

/**
 * Much of the state is static, so constructing another Session replaces dm80Facade, alarmManager
 * and the shared PendingIntents for every caller, while per-instance fields such as
 * sessionSettings, the handlers and the login callback start fresh.
 */
public class Session {

	/**
	 * Static but assigned anew by every constructor call, so it always refers to the proxy built
	 * by the most recent Session.
	 */
	private static Dm80ProxyWithDualConnections dm80Facade;
	/**
	 * Loaded lazily by getUserList on first use; afterFirstLogin and secondaryAfterFirstLogin add
	 * the current user to this in-memory vector.
	 */
	private Vector<User> userList;
	/**
	 * Set by logoutUser and deleteLoginInfo, cleared by the login entry points; while true
	 * isLoggedIn reports false and login replies are not acted on.
	 */
	private boolean isLoggingOut = false;
	/**
	 * Access rights are bit flags tested with a bitwise AND, so an accessRights value of 3 grants
	 * both the lock-install bit (1) and the RFID-installer bit (2), and 0 grants neither.
	 */
	public static int ACCESS_RIGHTS_NONE = 0;
	public static int ACCESS_RIGHTS_LOCK_INSTALL = 1;
	public static int ACCESS_RIGHTS_RFID_INSTALLER = 2;
	/**
	 * Mirrored into PREF_LOGIN_PRIMARY and PREF_LOGIN_SECONDARY by storeLogginInfo and storeInfo,
	 * and read back by the reconnect methods after a restart.
	 */
	private static boolean isPrimaryLoggedIn = false;
	private static boolean isSecondaryLoggedIn = false;
	public static final boolean LockApplication = false;
	/**
	 * Loaded from PREF_ISLOCKED on a background thread in the constructor and written back by
	 * setLocked, so it survives a restart.
	 */
	private static boolean isLocked = false;
	/**
	 * Broadcast for the mail log, repeated every SEND_MAIL milliseconds once mail logging is
	 * active.
	 */
	static PendingIntent pending;
	/**
	 * Starts ConnectionStatusService every PERIOD milliseconds while mail logging is active.
	 */
	static PendingIntent pendingConnectionIntent;
	/**
	 * Keep-alive broadcast scheduled by scheduleKeepAlive in alarm mode and cancelled on logout.
	 */
	static PendingIntent pendingIntentKeepAlive;
	/**
	 * Repeats every SendBleMailStatus milliseconds; rescheduled after login and after logout.
	 */
	PendingIntent pendingBle;
	/**
	 * Reused to retry the online server connection after a rejected reply or an exception in
	 * handleOnlineResponse.
	 */
	PendingIntent mConnectPendingIntent;
	/**
	 * Data-sending broadcast, first fired 40 s after construction and then every four minutes;
	 * cancelled by logoutUser and loginUserFromActivity and restarted by sendDataIntent.
	 */
	PendingIntent dataintent;
	/**
	 * The three values stored under PREF_MAIL_LOG; DEFAULT_MAIL is the value read when the key is
	 * absent, and CANCEL_MAIL matches no case in the post-login switch, so both mail alarms stay
	 * cancelled.
	 */
	private final static int CANCEL_MAIL = 100;
	private final static int ENABLE_MAIL = 200;
	private final static int DEFAULT_MAIL = 300;
	public static final String PREF_APPLICATION_MODE = "applicationmode";
	public static final String PREF_LOGIN_FILE = "logginfile";
	public static final String PREF_LOGIN_PRIMARY = "loggedinprim";
	public static final String PREF_LOGIN_SECONDARY = "loggedinsec";
	public static final String PREF_PERSONNEL_ID_FIRST_PART = "PersonelIdfirst";
	public static final String PREF_PERSONNEL_ID_SECOND_PART = "PersonelIdsecond";
	public static final String PREF_SETTINGS_MAIL_LOG = "PrefMailLog";
	public static final String PREF_UPPGRADE_ACTION = "uppgradeaction";
	public static final String PREF_MAIL_LOG = "MailLog";
	private static final String PREF_PINCODE_ENABLED = "PinCode";
	private static final String PREF_ISLOCKED = "isLocked";
	private static final String PREF_LOCK_TIME = "lockTime";
	/**
	 * Intervals in milliseconds: SEND_MAIL is 2 h (7,200,000), PERIOD is 10 min (600,000) and
	 * SendBleMailStatus is 11 h (39,600,000), all within int range.
	 */
	private static final int SEND_MAIL = 2 * 3600 * 1000;
	private static final int PERIOD = 10 * 60 * 1000;
	private static final int SendBleMailStatus = 11 * 3600 * 1000;
	public static final boolean REMOVE_SCREEN_SHOT = false;
	/**
	 * Filled from the default preferences on the constructor's background thread; both keep their
	 * initial false until that thread has run.
	 */
	public static boolean REMOVE_TIME_FROM_PLANNED_VISIT = false;
	public static boolean SORT_ACTION_LIST_ACCORDING_TO_SUBTYPE = false;
	public static final Boolean DEBUGG = false;
	private static AlarmManager alarmManager;
	/**
	 * -1 means no time recorded; setOnTime and setOffTime store values only while a primary or
	 * secondary login flag is set, and unlocking or logging out resets both to -1.
	 */
	private static long offTime = -1;
	private static long onTime = -1;
	private TaskHandler taskHandler;
	private LockMessageHandler lockMsgHandler;
	private RegistrationMessageHandler regMessageHandler;
	private AlarmController alarmController;
	private RsaCipher dm80_1_RsaCipher;
	private RsaCipher dm80_2_RsaCipher;
	/**
	 * Cleared at the start of every login attempt, so getLastRequiredAppUrl returns an empty
	 * string until a reply arrives.
	 */
	private LoginResponse lastLoginResponse;
	/**
	 * Holds a rejected primary reply while the secondary is tried, so a failing secondary can
	 * still report the primary's rejection reason.
	 */
	private LoginResponse primaryLoginResponse;
	/**
	 * Login flag for offline use, restored from PREF_LOGIN_KEEP_DATA or set by a successful
	 * reconnectAfterSpecialLogout.
	 */
	public static boolean Is_LoggedIn = false;
	private VisitController visitController;
	/**
	 * Replaced by stored settings in the constructor and by the reconnect methods; server-sent
	 * options are copied into it on accepted login.
	 */
	private SessionSettings sessionSettings = new SessionSettings();
	private Context mContext;
	private boolean isDataConnectionActive = false;
	private StatusMessageHandler statusMessageHandler = null;
	Alarm activeAlarm;
	Visit activeVisit;
	CommonVisit commonActiveVisit;
	public boolean tagViewActive;
	private LoginCallback loginCallback;
	private LogoutCallback logoutCallback;
	/**
	 * Left false when the team list request failed in alarm mode, where login is still reported as
	 * successful.
	 */
	public boolean teamSelectionResponed = true;
	public boolean isTeamValidateDone = true;
	private VersionLoader mVersionLoader;
	/**
	 * Set by the reconnect methods so that an accepted primary reply runs afterFirstLogin even
	 * though the primary flag was already restored as true.
	 */
	private boolean setFirstLoggin = false;
	/**
	 * Counts wakePhone calls; only even counts act on the wake lock.
	 */
	private int startValue = 0;
	SharedPreferences mSharedSettings;
	/**
	 * Set by getDm80FacadeOffline; lets loginUserAgain log in from stored settings when no login
	 * flag is set.
	 */
	private boolean isSendData = false;
	/**
	 * Non-null while a wake lock from wakePhone is outstanding; mHandler releases it and sets it
	 * back to null.
	 */
	PowerManager.WakeLock wl = null;
	private StatusMessageConnection statusMessageConnection = null;
	private static final int MSG_RELEASE_WAKE_LOCK = 0x190;
	/**
	 * True from loginUserFromActivity until its authentication step completes; while set,
	 * loginUserAgain and loginUserToSecondaryDm80 do nothing.
	 */
	private boolean logginFromActivity = false;
	private PhoneSettings mPhoneSettings;
	private static final String PREF_LOGIN_KEEP_DATA = "loggedinkeep";

	public boolean internetConnected = true;

	/**
	 * The AlarmController is built first because the proxy takes it twice, together with one RSA
	 * cipher per server connection.
	 */
	public Session(NewAlarmUi alarmUi, Context context) {
		alarmController = new AlarmController(this, alarmUi);
		dm80_1_RsaCipher = new RsaCipher();
		dm80_2_RsaCipher = new RsaCipher();
		dm80Facade = new Dm80ProxyWithDualConnections(this, alarmController, alarmController,
				dm80_1_RsaCipher, dm80_2_RsaCipher);
		taskHandler = new TaskHandler(this);
		visitController = new VisitController(this);
		mContext = context;
		mVersionLoader = new VersionLoader(context);
		// Must be assigned before the background thread below reads PREF_ISLOCKED from it.
		mSharedSettings = mContext.getSharedPreferences(PREF_LOGIN_FILE,
				Context.MODE_PRIVATE);
		alarmManager = (AlarmManager) mContext
				.getSystemService(Context.ALARM_SERVICE);
		// Each PendingIntent is created once per constructor call; the keep-alive, online-connect
		// and data intents use FLAG_CANCEL_CURRENT, so earlier matching PendingIntents are
		// replaced.
		Intent intent = new Intent("com.sttcondigi.com.KeepAlive");
		pendingIntentKeepAlive = PendingIntent.getBroadcast(mContext, 0,
				intent, PendingIntent.FLAG_CANCEL_CURRENT);
		Intent i = new Intent(mContext, ConnectionStatusService.class);
		pendingConnectionIntent = PendingIntent.getService(mContext, 0, i, 0);
		Intent newIntent = new Intent("com.sttcondigi.com.Mail");
		pending = PendingIntent.getBroadcast(mContext, 0, newIntent, 0);
		Intent newIntent1 = new Intent("com.sttcondigi.ble");
		pendingBle = PendingIntent.getBroadcast(mContext, 0, newIntent1, 0);

		Intent connectOnline = new Intent(
				"com.sttcondigi.com.ConnectOnlineReceiver");
		mConnectPendingIntent = PendingIntent.getBroadcast(mContext, 0,
				connectOnline, PendingIntent.FLAG_CANCEL_CURRENT);
		Intent sendDataIntent = new Intent(
				"com.senderservice.SEND_MESSAGE_DATA");
		dataintent = PendingIntent.getBroadcast(mContext, 0, sendDataIntent,
				PendingIntent.FLAG_CANCEL_CURRENT);
		// Using setRepeating with a PendingIntent that already has an alarm replaces that alarm,
		// so repeated construction keeps a single four-minute (240,000 ms) data alarm, first due
		// 40,000 ms from now.
		alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,
				SystemClock.elapsedRealtime() + (1000 * 40), 60 * 1000 * 4,
				dataintent);

		// Preferences are read off the calling thread, so isLocked and the two display flags may
		// still hold their defaults for a moment after the constructor returns.
		new Thread(new Runnable() {
			public void run() {
				isLocked = mSharedSettings.getBoolean(PREF_ISLOCKED, false);
				SharedPreferences prefs = PreferenceManager
						.getDefaultSharedPreferences(mContext);
				// The stored value is inverted: with settings_show_time at its default true,
				// REMOVE_TIME_FROM_PLANNED_VISIT becomes false.
				REMOVE_TIME_FROM_PLANNED_VISIT = !prefs.getBoolean(
						"settings_show_time", true);
				SORT_ACTION_LIST_ACCORDING_TO_SUBTYPE = prefs.getBoolean(
						"settings_sort_list", false);
			}
		}).start();

		// If loading throws, the exception is swallowed and the SessionSettings created in the
		// field initializer stays in use.
		try {
			sessionSettings = SettingsStorage.get().loadSettings();
		} catch (Exception ex) {
		}
	}

	/**
	 * Acts on even-numbered calls only: call 0 acquires the lock, call 1 does nothing, call 2
	 * keeps or reacquires it and restarts the release timer, and so on.
	 */
	public void wakePhone() {
		if (startValue % 2 == 0) {
			// A new lock is acquired only when none is outstanding, so overlapping calls share one
			// lock.
			if (wl == null) {
				EventLog.add("-------------Wake up------------");
				PowerManager pm = (PowerManager) mContext
						.getSystemService(Context.POWER_SERVICE);
				wl = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK
						| PowerManager.ACQUIRE_CAUSES_WAKEUP, "ALARM_TEST");
				wl.acquire();
			}
			// Removing any queued release first means each acting call restarts the 15,000 ms
			// countdown instead of queuing several releases.
			if (mHandler != null) {
				mHandler.removeMessages(MSG_RELEASE_WAKE_LOCK);
				Message msg = mHandler.obtainMessage(MSG_RELEASE_WAKE_LOCK);
				mHandler.sendMessageDelayed(msg, 15000);
			}
		}
		startValue++;
	}

	/**
	 * Releases the wake lock from wakePhone and clears wl so the next acting wakePhone call
	 * acquires a fresh one.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_RELEASE_WAKE_LOCK: {
				if (wl != null) {
					EventLog.add("MSG_RELEASE_WAKE_LOCK_TEST");
					try {
						// The isHeld check and the catch keep a release of an already released
						// lock from propagating an exception.
						if (wl.isHeld())
							wl.release();
					} catch (Exception e) {
						EventLog.add("exception: " + e);
					}
					wl = null;
				}

			}
				break;
			}

			super.handleMessage(msg);
		}
	};

	public long getOnTime() {
		return onTime;
	}

	public void setOnTime(long onTime) {
		// Times are recorded only while a primary or secondary login flag is set; otherwise the
		// call is ignored.
		if (Session.isPrimaryLoggedIn || Session.isSecondaryLoggedIn) {
			EventLog.add("ON time: "+onTime);
			Session.onTime = onTime;
		}
	}

	public void setOffTime(long offTime) {
		if (Session.isPrimaryLoggedIn || Session.isSecondaryLoggedIn) {
			EventLog.add("OFF time: "+offTime);
			Session.offTime = offTime;
		}
	}

	public long getOffTime() {
		return offTime;
	}

	public boolean isDataConnectionActive() {
		return this.isDataConnectionActive;
	}

	public void setDataConnectionActive(boolean isDataConnectionActive) {
		this.isDataConnectionActive = isDataConnectionActive;
	}

	public AlarmController getAlarmController() {
		return alarmController;
	}

	public Alarm getActiveAlarm() {
		return activeAlarm;
	}

	public void setActiveAlarm(Alarm ai) {
		this.activeAlarm = ai;
	}

	public void setTagViewActive(boolean b) {
		tagViewActive = b;
	}

	public Visit getActiveVisit() {
		return activeVisit;
	}

	public void setActiveVisit(Visit vi) {
		this.activeVisit = vi;
	}
	public CommonVisit getCommonActiveVisit() {
		return this.commonActiveVisit;
	}

	public void setCommonActiveVisit(CommonVisit vi) {
		this.commonActiveVisit = vi;
	}
	public SessionSettings getSettings() {
		return sessionSettings;
	}

	/**
	 * Loaded from UserStorage once; later calls return the same vector, including users added
	 * after login.
	 */
	public Vector<User> getUserList() {
		if (this.userList == null) {
			userList = UserStorage.get().loadUserList();
		}

		return userList;
	}

	/**
	 * Returns a new empty vector when no team list has arrived, so callers need no null check.
	 */
	public Vector<Team> getTeamList() {
		return sessionSettings.teamList != null ? sessionSettings.teamList
				: new Vector<Team>();
	}

	/**
	 * Falls back to rebuilding the user from the preferences via getUserData, so after
	 * resetUserInfo the next call reloads the stored credentials.
	 */
	public User getUser() {
		if (sessionSettings.user == null) {
			sessionSettings.user = this.getUserData();
		}
		return sessionSettings.user;
	}

	public String getUserName() {
		return getUser().name;
	}

	public String getPersonnelId() {
		return getUser().personnelId;
	}

	public String getLastRequiredAppUrl() {
		return lastLoginResponse != null ? lastLoginResponse.requiredAppUrl
				: "";
	}

	public boolean isLoggedIn() {
		// Any one of the three login flags counts, but a logout in progress overrides them all.
		return (Session.isPrimaryLoggedIn || Session.isSecondaryLoggedIn || Session.Is_LoggedIn)
				&& !isLoggingOut;
	}

	public boolean isLoggingOut() {
		return isLoggingOut;
	}

	public static boolean isLocked() {
		return isLocked;
	}

	/**
	 * Unlocking also clears the recorded on and off times to -1.
	 */
	public static void setLocked(boolean locked) {
		Session.isLocked = locked;
		if (Session.isLocked == false) {
			Session.offTime = -1;
			Session.onTime = -1;
		}
		// The write happens on a separate thread using the application context, so a preference
		// read right after this call may still see the previous value.
		new Thread(new Runnable() {
			public void run() {
				SharedPreferences sharedSettings = ApplicationState
						.getContext().getSharedPreferences(PREF_LOGIN_FILE,
								Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = sharedSettings.edit();
				editor.putBoolean(PREF_ISLOCKED, Session.isLocked);
				editor.commit();
			}
		}).start();
	}

	/**
	 * Starts a login with the session user; when that user's name is empty the name of
	 * LoggedInUser is used instead.
	 */
	private void loginUser() {
		EventLog.add("Logging in.");
		String userName = getUser().name;
		if (TextUtils.isEmpty(userName)) {
			LoggedInUser loggedInUser = LoggedInUser.getInstance();
			if (loggedInUser != null && loggedInUser.user != null) {
				userName = loggedInUser.user.name;
			}
		}
		final String userNameToSend = userName;

		EventLog.add("username = " + userNameToSend);
		// Cleared so getLastRequiredAppUrl and the rejection handling do not use a reply from an
		// earlier attempt.
		lastLoginResponse = null;
		try {
			StoredSettings s = SettingsStorage.get().getStoredSettings();
			EventLog.add("user phonenumber = " + s.getPhoneNumber());
			// Both an acknowledged and a failed or timed-out authentication continue to
			// sendLoginRequest, so the login request is sent either way.
			dm80Facade.sendAuthentication(new AuthRequiredRequest(
					dm80_1_RsaCipher.getAESKey()) {
				public void onAck() {
					// Clearing the flag here re-enables loginUserAgain and
					// loginUserToSecondaryDm80 once the activity-started login has passed
					// authentication.
					logginFromActivity = false;
					sendLoginRequest(userNameToSend, s);
				}

				public void onFailureOrTimeout() {
					logginFromActivity = false;
					sendLoginRequest(userNameToSend, s);
				}
			});
		} catch (Exception ex) {
			// Errors such as a storage failure are logged here and the login stops at this point.
			EventLog.addError("Failed logging in. ", ex);
		}
	}

	private void sendLoginRequest(String userNameToSend, final StoredSettings s) {
		// Device details are reread for each login and sent with the request.
		mPhoneSettings = this.loadPhoneSettings();
		dm80Facade.sendFirst(new LoginRequest(userNameToSend, getUser().password,
				s.getPhoneNumber(),
				getUser().pwd2,mPhoneSettings) {
			@Override
			public void onResponse(Object data) {
				// Any LoginResponse, accepted or not, first applies its timeout and retry settings
				// and resets the primary counter; handleLoginResponse then decides by its status.
				if (data instanceof LoginResponse) {
					LoginResponse response = (LoginResponse) data;
					setDm80Settings(response.keepAliveTimeout,
							response.requestTimeout,
							response.requestMaxRetryCount);
					dm80Facade.resetPrimaryCounter();
					handleLoginResponse((LoginResponse) data);
					// LoggedInUser is pointed at the session user after the reply is handled, so
					// it sees a personnelId set by an accepted reply.
					LoggedInUser liu = LoggedInUser.getInstance();
					liu.user = sessionSettings.user;
				} else {
					EventLog.add("Failed to login. Unknown response.");
					// A reply of any other type is treated as a failure, which may trigger the
					// secondary fallback.
					onFailureOrTimeout();
				}
			}

			@Override
			public void onFailureOrTimeout() {
				// During logout nothing is done. Otherwise the primary is disconnected and the
				// secondary is tried when its address is non-blank and it is not already
				// connected; with a blank or missing address the callback gets reason 10.
				if (!isLoggingOut) {
					dm80Facade.disconnectPrimary();
					if (dm80Facade.getSecondaryAddress() != null
							&& dm80Facade.getSecondaryAddress().trim().length() > 0) {
						if (dm80Facade.getSecondaryConnectionStatus() == false) {
							EventLog.add("login to secondary dm80.....");
							loginUserToSecondDm80();
						}
					} else {
						notifyLoginFailure(10, "BadSocketConnection");
					}
				}
			}

			@Override
			public String toString() {
				return "PrimaryLoginRequest";
			}
		});
	}

	/**
	 * Public secondary login that does nothing while an activity-started login is pending; its
	 * reply path only applies timeouts and does not change the login flags or call
	 * handleSecondLoginResponse.
	 */
	public void loginUserToSecondaryDm80() {
		if(!logginFromActivity){
		EventLog.add("Logging in to secondary DM80...");
		lastLoginResponse = null;
		try {
			String secAddress = dm80Facade.getSecondaryAddress();
			if (secAddress == null || secAddress.trim().length() == 0) {
				EventLog.add("Skipped login, no secondary DM80 specified.");
			} else {
				// The stored phone number is read once and passed into both authentication
				// outcomes.
				StoredSettings s = SettingsStorage.get().getStoredSettings();
				dm80Facade
						.sendAuthenticationOnSecondary(new AuthRequiredRequest(
								dm80_2_RsaCipher.getAESKey()) {
							public void onAck() {
								sendLoginRequestOnSecondary(s);
							}

							public void onFailureOrTimeout() {
								sendLoginRequestOnSecondary(s);
							}
						});
			}
		} catch (Exception ex) {
			EventLog.addError("Failed logging in. ", ex);
		}
		}
	}

	/**
	 * Sends the LoginRequest to the secondary; an accepted reply applies timeouts and resets the
	 * secondary counter, any other status is only logged.
	 */
	private void sendLoginRequestOnSecondary(StoredSettings s) {
		mPhoneSettings = this.loadPhoneSettings();
		dm80Facade.sendFirstOnSecondary(new LoginRequest(getUser().name, getUser().password,
				s.getPhoneNumber(),
				getUser().pwd2, mPhoneSettings) {
			@Override
			public void onResponse(Object data) {
				if (data instanceof LoginResponse) {
					LoginResponse response = (LoginResponse) data;
					if ("Accepted".equals(response.status)) {
						setDm80Settings(response.keepAliveTimeout,
								response.requestTimeout,
								response.requestMaxRetryCount);
						EventLog.add("Logged in on secondary");
						dm80Facade.resetSecondaryCounter();
					} else {
						// A bad response code was received from secondary dm80.
						EventLog.add("Failed to log in on secondary: "
								+ ((LoginResponse) data).status);
					}

				} else {
					EventLog.add("Failed to log in on secondary: " + data);
				}
			}

			@Override
			public void onFailureOrTimeout() {
				// A failure disconnects the secondary and reports reason 10 to a pending login
				// callback.
				dm80Facade.disconnectSecondary();
				EventLog.add("TimeOut on Secondary DM80");
				notifyLoginFailure(10, "BadSocketConnection");
			}

			@Override
			public String toString() {
				return "SecondaryLoginRequest";
			}
		});
	}

	/**
	 * Reason code 0, passed for an offline logout and for a BadProtocolVersion rejection.
	 */
	private final static int USER_WAS_NOT_LOGGED_IN = 0;

	/**
	 * Replaces any pending callback, so a later outcome is delivered to the newest caller only;
	 * delay times and the out queue are reset before the login starts.
	 */
	public void loginUser(User user, LoginCallback cb) {
		this.loginCallback = cb;
		sessionSettings.user = user;
		isLoggingOut = false;
		dm80Facade.clearMSGdelayTime();
		dm80Facade.emptyOutQueue();
		loginUser();
	}
	
	/**
	 * Unlike loginUser(User, LoginCallback), this path deletes the RFID status file, leaves the
	 * out queue as it is, and blocks loginUserAgain until authentication finishes.
	 */
	public void loginUserFromActivity(User user, LoginCallback cb){
		RfidMessageStatus.DeleteFile();
		logginFromActivity = true;
		this.loginCallback = cb;
		sessionSettings.user = user;
		isLoggingOut = false;
		dm80Facade.clearMSGdelayTime();
		// The data alarm stays cancelled after this login; the BLE alarm is rescheduled below to
		// first fire two minutes (120,000 ms) from now, then every 11 hours.
		if (alarmManager != null) {
			if(dataintent != null){
				alarmManager.cancel(dataintent);
			}
			if( pendingBle != null){
				alarmManager.cancel(pendingBle);
			}
		}
		loginUser();
		alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,
				SystemClock.elapsedRealtime() + (1000 * 60 * 2), SendBleMailStatus,
				pendingBle);
	}

	/**
	 * Re-runs the login when a login flag is set. With no flag set it logs in only after
	 * getDm80FacadeOffline has been called and stored settings contain a user with a non-empty
	 * name.
	 */
	public void loginUserAgain() {
		if(!logginFromActivity){
			if (isPrimaryLoggedIn == true || isSecondaryLoggedIn == true) {
				loginUser();
			} else {
				if (isSendData) {
					SessionSettings ss = SettingsStorage.get().loadSettings();
					if (ss != null) {
						this.sessionSettings = ss;
						EventLog.add("login to send data");
						if(sessionSettings.user != null && !TextUtils.isEmpty(sessionSettings.user.name))
							loginUser();
					}
				}
			}
		}
	}

	private void handleLoginResponse(LoginResponse response) {
		// Stored even during logout so getLastRequiredAppUrl reflects the latest reply.
		lastLoginResponse = response;
		if (!isLoggingOut) {
			if ("Accepted".equals(response.status)) {
				EventLog.add("Logged in.");
				// Server values overwrite the session settings one by one; after this block,
				// sessionSettings holds the accepted reply's options.
				getUser().personnelId = response.personnelId;
				sessionSettings.applicationMode = response.application;
				sessionSettings.timeToStoreFinishedVisits = response.timeToStoreFinishedVisits;
				sessionSettings.callFinishConfirmationEnabled = response.callFinishedConfirmationEnabled;
				sessionSettings.autoRestartEnabled = response.autoRestartEnabled;
				sessionSettings.incomingCallTimeout = response.incomingCallTimeout;
				sessionSettings.monitorReminderTimeout = response.monitorReminderTimeout;
				sessionSettings.keepAliveTimeout = response.keepAliveTimeout;
				sessionSettings.requestTimeout = response.requestTimeout;
				sessionSettings.requestMaxRetryCount = response.requestMaxRetryCount;
				sessionSettings.NumberOfBeepVoiceAlarm = response.NumberOfBeepVoiceAlarm;
				sessionSettings.NumberOfBeepTechnicalAlarm = response.NumberOfBeepTechnicalAlarm;
				sessionSettings.lockSupportEnabled = response.isLockSupportEnabled;
				sessionSettings.alarmRejectButtonEnabled = response.alarmRejectButtonEnabled;
				sessionSettings.requiredAppUrl = response.requiredAppUrl;
				sessionSettings.requiredAppVersion = response.requiredAppVersion;
				sessionSettings.lockMessageEnabled = response.lockMessageEnabled;
				sessionSettings.expectedEndTime = response.expectedEndTime;
				sessionSettings.enableConnectionAlert = response.enableConnectionAlert;
				sessionSettings.keyLockTimeout = response.keyLockTimeout;
				sessionSettings.pinCodeEnabled = response.pinCodeEnabled;
				sessionSettings.enableLogMail = response.enableLogMail;

				sessionSettings.changeAlarmSignal = response.changeAlarmSignal;
				sessionSettings.visitStartClickMode = response.visitStartClickMode;
				sessionSettings.showAddressInMap = response.showAddressInMap;
				sessionSettings.enableAlarmRFID = response.enableAlarmRFID;
				sessionSettings.useNotesMode = response.useNotesMode;
				sessionSettings.enableExceptionNotes = response.enableExceptionNotes;
				sessionSettings.enableSharedVist = response.enableSharedVisit;
				sessionSettings.accessRights = response.accessRights;
				// Lock mode turns lock support on whatever the server sent for it.
				if (sessionSettings.isLockMode())
					sessionSettings.lockSupportEnabled = true;

				SharedPreferences.Editor editor = mSharedSettings.edit();
				editor.putString(PREF_APPLICATION_MODE,
						sessionSettings.applicationMode);

				// The personnel id is split at length / 2 and each half is trimmed before storing,
				// e.g. "12345" becomes "12" and "345"; getUserData joins the halves again. A null
				// personnelId would throw here.
				String firstPart = response.personnelId.substring(0,
						response.personnelId.length() / 2);
				String secondPart = response.personnelId.substring(
						response.personnelId.length() / 2,
						response.personnelId.length());

				editor.putString(PREF_PERSONNEL_ID_FIRST_PART,
						firstPart.trim());
				editor.putString(PREF_PERSONNEL_ID_SECOND_PART,
						secondPart.trim());
				editor.commit();
				// Settings are persisted before the post-login steps, so a restart after this
				// point reloads the accepted options.
				SettingsStorage.get().store(sessionSettings);
				// When the primary flag was already true, as after reconnectSession,
				// afterFirstLogin runs only if setFirstLoggin is set, and the task and
				// lock-message queues are checked again.
				if (isPrimaryLoggedIn) {
					storeLogginInfo(isPrimaryLoggedIn, isSecondaryLoggedIn);
					if (setFirstLoggin) {
						afterFirstLogin();
						setFirstLoggin = false;
					}
					taskHandler.checkTmQueue();
					if(getSettings().lockMessageEnabled){
						if (lockMsgHandler == null)
							lockMsgHandler = new LockMessageHandler(this);
						lockMsgHandler.checklmQueue();
					}
				} else {
					// On a first accepted login the flag is set and persisted before
					// afterFirstLogin, which relies on it through scheduleKeepAlive.
					isPrimaryLoggedIn = true;
					storeLogginInfo(isPrimaryLoggedIn, isSecondaryLoggedIn);
					afterFirstLogin();
				}
			} else {
				// For a rejection with a secondary configured, the connection mode is set from
				// alarm mode, the primary reply is kept in primaryLoginResponse and the secondary
				// is tried.
				if (dm80Facade.getSecondaryAddress() != null
						&& dm80Facade.getSecondaryAddress().trim().length() > 0) {
					boolean isAlarmModeSelected = sessionSettings
							.isAlarmMode();
					// If alarm mode, disconnect after logout should be false.
					if (isAlarmModeSelected) {
						dm80Facade
								.setConnectionMode(Dm80Client.CONNECTION_MODE_KEEP_ALIVE);
						scheduleKeepAlive();
					} else {
						dm80Facade
								.setConnectionMode(Dm80Client.CONNECTION_MODE_DISCONNECT_AFTER_SOME_INACTIVITY);
					}
					primaryLoginResponse = lastLoginResponse;
					loginUserToSecondDm80();
				} else {
					// Without a secondary, three statuses map to reason codes: BadCredentials to
					// 3, BadPhoneNumber to 4 and BadProtocolVersion to 0; any other status leaves
					// the callback pending before the disconnect.
					if ("BadCredentials"
							.equals(lastLoginResponse.status)) {

						EventLog.add("Bad credentials primary");
						notifyLoginFailure(3, "");
					} else if ("BadPhoneNumber"
							.equals(lastLoginResponse.status)) {
						EventLog.add("Bad phone number");
						notifyLoginFailure(4, "");
					} else if ("BadProtocolVersion"
							.equals(lastLoginResponse.status)) {
						EventLog.add("BadProtocolVersion");
						notifyLoginFailure(USER_WAS_NOT_LOGGED_IN, "");
					}
					dm80Facade.disconnect();

				}

			}

		}
	}

	/**
	 * Runs once per fresh login: it saves the PIN setting and key lock timeout that the offline
	 * reconnect paths read back with defaults false and 30, and adds the user to the user list if
	 * that list does not already contain it.
	 */
	private void afterFirstLogin() {
		SoundUtil.stopAlarmSound();
		SharedPreferences.Editor newEditor = mSharedSettings.edit();
		newEditor.putBoolean(PREF_PINCODE_ENABLED,
				sessionSettings.pinCodeEnabled);
		newEditor.putInt(PREF_LOCK_TIME, sessionSettings.keyLockTimeout);
		newEditor.commit();
		if (!getUserList().contains(getUser())) {
			getUserList().addElement(getUser());
		}
		// Both mail alarms are cancelled first, so the switch leaves either a freshly scheduled
		// pair or none at all.
		int mailValue = mSharedSettings.getInt(PREF_MAIL_LOG, DEFAULT_MAIL);
		alarmManager.cancel(pendingConnectionIntent);
		alarmManager.cancel(pending);
		switch (mailValue) {
		// ENABLE_MAIL, set by turnonLog, schedules the status service 15 s out and then every 10
		// min, and the mail broadcast 122 s out (61 × 2 × 1000 ms) and then every 2 h.
		case ENABLE_MAIL:
			alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,
					SystemClock.elapsedRealtime() + 15 * 1000, PERIOD,
					pendingConnectionIntent);
			alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,
					SystemClock.elapsedRealtime() + (1000 * 61 * 2), SEND_MAIL,
					pending);
			break;
		// With no stored choice, mail logging follows the server's enableLogMail flag and records
		// that it was switched on in PREF_SETTINGS_MAIL_LOG.
		case DEFAULT_MAIL:
			if (sessionSettings.enableLogMail) {
				alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,
						SystemClock.elapsedRealtime() + 15 * 1000, PERIOD,
						pendingConnectionIntent);
				alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,
						SystemClock.elapsedRealtime() + (1000 * 123),
						SEND_MAIL, pending);
				SharedPreferences.Editor editor = mSharedSettings.edit();
				editor.putBoolean(PREF_SETTINGS_MAIL_LOG, true);
				editor.commit();
			}
			break;
		}

		boolean isAlarmModeSelected = sessionSettings.isAlarmMode();
		// If alarm mode, disconnect after logout should be false.
		if (isAlarmModeSelected) {
			dm80Facade.setConnectionMode(Dm80Client.CONNECTION_MODE_KEEP_ALIVE);
			scheduleKeepAlive();
		} else {
			dm80Facade
					.setConnectionMode(Dm80Client.CONNECTION_MODE_DISCONNECT_AFTER_SOME_INACTIVITY);
		}
		// The secondary is logged in after the primary when a non-blank secondary address exists.
		if (dm80Facade.getSecondaryAddress() != null
				&& dm80Facade.getSecondaryAddress().trim().length() > 0) {
			loginUserToSecondDm80();
		}

		alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,
				SystemClock.elapsedRealtime() + (1000 * 60 * 2), SendBleMailStatus,
				pendingBle);
		// Alarm mode without action mode is the simple path; combined with lock support turned off
		// it reports success without requesting the team list.
		boolean useSimpleAlarmLoginProcedure = false;
		if (isAlarmModeSelected && !sessionSettings.isActionMode()) {
			useSimpleAlarmLoginProcedure = true;
		}
		// The reason list is requested only in alarm mode and only while the proxy reports a
		// connection.
		if (isAlarmModeSelected && dm80Facade.isConnected()) {
			EventLog.add("ASK for requestlist");
			alarmController.requestReasonList();
		}
		if (useSimpleAlarmLoginProcedure && !getSettings().lockSupportEnabled) {
			notifyLoginSuccess();
		} else {
			// When the proxy is not connected, no team list request is sent and the callback
			// receives nothing from this step.
			if (dm80Facade.isConnected()) {
				dm80Facade.send(new ListRequest("TeamList", "PersonnelID",
						getUser().personnelId) {
					@Override
					public void onResponse(Object data) {
						teamSelectionResponed = true;
						// The reply is cast to Vector<Team> without a check, and success is
						// reported after the list is stored.
						sessionSettings.teamList = (Vector<Team>) data;
						notifyLoginSuccess();
					}

					@Override
					public void onFailureOrTimeout() {
						// If alarm mode, ignore team request failure.
						if (isAlarmModeSelected) {
							teamSelectionResponed = false;
							notifyLoginSuccess();
						} else {
							notifyLoginFailure(10, "BadSocketConnection");
						}
					}

					@Override
					public String toString() {
						return "TeamListRequest";
					}
				});
			}
		}
	}

	private void notifyLoginSuccess() {
		// Clearing the callback after one use ensures only one outcome is delivered per login
		// call, even when several paths report.
		if (loginCallback != null) {
			loginCallback.onSuccess();
			loginCallback = null;
		}
	}

	private void notifyLoginFailure(int reason, String msg) {
		if (loginCallback != null) {
			loginCallback.onFailure(reason, msg);
			loginCallback = null;
		}
	}

	public void logoutUser(LogoutCallback cb) {
		// All five repeating alarms are cancelled before anything else, so no keep-alive, mail,
		// data or BLE broadcast fires during logout.
		if (alarmManager != null) {
			EventLog.add("Cancel alarmManager Intent");
			if (pendingIntentKeepAlive != null) {
				alarmManager.cancel(pendingIntentKeepAlive);
			}
			if (pendingConnectionIntent != null) {
				alarmManager.cancel(pendingConnectionIntent);
			}
			if (pending != null) {
				alarmManager.cancel(pending);
			}
			if(dataintent != null){
				alarmManager.cancel(dataintent);
			}
			if(pendingBle != null){
				alarmManager.cancel(pendingBle);
			}
		}
		offTime=-1;
		onTime=-1;
		// setLocked(false) also clears on and off times and persists the unlocked state on a
		// background thread.
		setLocked(false);

		regMessageHandler = null;
		// Status message tasks are deleted only when log mail was enabled for this session.
		if (sessionSettings.enableLogMail)
			getStatusMessageHandler().deleteAllTasks();
		this.logoutCallback = cb;
		// Set before any network step, so late login replies and isLoggedIn treat the session as
		// ended.
		isLoggingOut = true;
		// With no network the flags are stored as false and the caller gets onFailure with code 0;
		// clearing the callback keeps the onSuccess below from firing as well.
		if (checkInternetConnection() == false) {
			storeLogginInfo(false, false);
			if (logoutCallback != null)
				logoutCallback.onFailure(USER_WAS_NOT_LOGGED_IN,
						"user was not logged in");
			logoutCallback = null;
		}
		// When neither login flag is set there is nothing to log out from, so the flags are
		// persisted as false and the proxy disconnects.
		if (isPrimaryLoggedIn == false && isSecondaryLoggedIn == false) {
			storeLogginInfo(false, false);
			dm80Facade.disconnect();
		} else {
			// Flags are cleared and persisted before LogoutPost is sent, so a restart during
			// logout does not reconnect.
			visitController.cancelTimerTasks();
			isPrimaryLoggedIn = false;
			isSecondaryLoggedIn = false;
			storeLogginInfo(isPrimaryLoggedIn, isSecondaryLoggedIn);
			dm80Facade.sendFirst(new LogoutPost() {

				@Override
				public void onSuccessfulSend() {
					// Both outcomes empty the out queue, disconnect the sender and then log out
					// the secondary, so the secondary is handled after the primary attempt.
					dm80Facade
							.emptyOutQueue();
					EventLog.add("Logged out from: "
							+ getSender().getAddress());
					getSender().disconnect();
					EventLog.add("disconnect klar");
					logoutSecondary();
					EventLog.add("logoutSecondary klar");
				}

				@Override
				public void onFailureOrTimeout() {
					dm80Facade
							.emptyOutQueue();
					EventLog.add("Failed to log out properly from: "
							+ getSender().getAddress());
					getSender().disconnect();
					logoutSecondary();
				}

				@Override
				public String toString() {
					return "LogoutPost";
				}
			});
		}
		// The user is cleared and onSuccess is called without waiting for LogoutPost to finish.
		resetUserInfo();
		if (logoutCallback != null)
			logoutCallback.onSuccess();
		// After logout the data alarm is restarted and the BLE alarm rescheduled, so stored data
		// can still be sent.
		this.sendDataIntent();
		alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,
				SystemClock.elapsedRealtime() + (1000 * 60 * 2), SendBleMailStatus,
				pendingBle);
	}

	public final VisitController getVisitHandler() {
		return visitController;
	}

	public final AlarmMonitor getAlarmMonitor() {
		return alarmController.getAlarmMonitor();
	}

	public final TaskHandler getTaskHandler() {
		return taskHandler;
	}

	/**
	 * Created on demand; logoutUser drops it so the next call builds a new one.
	 */
	public final RegistrationMessageHandler getRegMsgHandler() {
		if (regMessageHandler == null)
			regMessageHandler = new RegistrationMessageHandler(this, mContext);
		return regMessageHandler;
	}

	public final LockMessageHandler getLockMsgHandler() {
		if (lockMsgHandler == null)
			lockMsgHandler = new LockMessageHandler(this);
		return lockMsgHandler;
	}

	public Dm80ProxyWithDualConnections getDm80Facade() {
		return dm80Facade;
	}

	/**
	 * Same proxy as getDm80Facade, but marks that data is waiting so loginUserAgain may log in
	 * from stored settings.
	 */
	public Dm80ProxyWithDualConnections getDm80FacadeOffline() {
		isSendData = true;
		return dm80Facade;
	}

	public StatusMessageConnection getStatusMessageConnection() {
		if (statusMessageConnection == null)
			statusMessageConnection = new StatusMessageConnection();
		return statusMessageConnection;
	}

	public StatusMessageHandler getStatusMessageHandler() {
		if (statusMessageHandler == null)
			statusMessageHandler = new StatusMessageHandler(this);
		return statusMessageHandler;
	}

	public SttLoginHelper getSttLoginHelper() {
		// A new helper is built on every call with the current user name.
		return new SttLoginHelper(getUserName(), dm80Facade);
	}

	public void cancelLog() {
		// Alarms are cancelled only when the primary flag is set, but CANCEL_MAIL is written in
		// any case, so the next post-login step leaves mail alarms off.
		if (isPrimaryLoggedIn) {
			if (alarmManager != null) {
				alarmManager.cancel(pendingConnectionIntent);
				alarmManager.cancel(pending);
			}
		}
		SharedPreferences settings = ApplicationState.getContext()
				.getSharedPreferences(PREF_LOGIN_FILE, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt(PREF_MAIL_LOG, CANCEL_MAIL);
		editor.commit();
	}

	public void turnonLog() {
		// Reschedules the status service 15 s out and the mail broadcast 120 s out when logged in
		// on the primary; ENABLE_MAIL is stored either way for later logins.
		if (isPrimaryLoggedIn) {
			if (alarmManager != null) {
				alarmManager.cancel(pendingConnectionIntent);
				alarmManager.cancel(pending);
				alarmManager
						.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,
								SystemClock.elapsedRealtime() + 15 * 1000,
								PERIOD, pendingConnectionIntent);
				alarmManager.setRepeating(
						AlarmManager.ELAPSED_REALTIME_WAKEUP,
						SystemClock.elapsedRealtime() + (1000 * 60 * 2),
						SEND_MAIL, pending);
			}
		}
		SharedPreferences settings = ApplicationState.getContext()
				.getSharedPreferences(PREF_LOGIN_FILE, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt(PREF_MAIL_LOG, ENABLE_MAIL);
		editor.commit();
	}

	/**
	 * Synchronized so two reconnects cannot interleave their flag and settings restores.
	 */
	public synchronized void reconnectSession() {
		isPrimaryLoggedIn = getPrimaryLogginInfo();
		isSecondaryLoggedIn = getSecondaryLogginInfo();
		SessionSettings ss = SettingsStorage.get().loadSettings();
		if (ss != null) {
			EventLog.add("Reload settings");
			this.sessionSettings = ss;
		}

		// With network, setFirstLoggin lets an accepted reply run afterFirstLogin even though the
		// primary flag was restored as true; a login is started only when a login flag was stored.
		if (checkInternetConnection()) {
			internetConnected = true;
			EventLog.add("internetConnected 1: "+internetConnected);
			setFirstLoggin = true;
			EventLog.add("isPrimaryLogged in = "+isPrimaryLoggedIn);
			EventLog.add("isSecondaryLoggedIn in = "+isSecondaryLoggedIn);
			if (isPrimaryLoggedIn || isSecondaryLoggedIn) {
				loggin();

			}
		} else {
			// Without network, the session is rebuilt from preferences alone, and the PIN and key
			// lock settings fall back to false and 30 when never stored.
			Is_LoggedIn = getLoggedInKeepData();
			User user = getUserData();
			if (user == null) {
				EventLog.add("username is null");

			} else {
				EventLog.add("username is: " + user.name);
			}
			LoggedInUser.getInstance().user = user;
			internetConnected = false;
			EventLog.add("internetConnected 2: "+internetConnected);

			if (sessionSettings != null) {
				sessionSettings.pinCodeEnabled = mSharedSettings.getBoolean(
						PREF_PINCODE_ENABLED, false);
				sessionSettings.keyLockTimeout = mSharedSettings.getInt(
						PREF_LOCK_TIME, 30);
			}
		}
	}

	/**
	 * With network this logs in whatever login flags were stored and leaves the flags as they are
	 * until the reply; without network it restores them as reconnectSession does.
	 */
	public synchronized void reconnectSessionKeepData() {
		SessionSettings ss = SettingsStorage.get().loadSettings();
		if (ss != null) {
			this.sessionSettings = ss;
		}

		if (checkInternetConnection()) {
			setFirstLoggin = true;
			logginKeepData();
		} else {
			isPrimaryLoggedIn = getPrimaryLogginInfo();
			isSecondaryLoggedIn = getSecondaryLogginInfo();
			Is_LoggedIn = getLoggedInKeepData();
			User user = getUserData();
			if (user == null) {
				EventLog.add("username is null");

			} else {
				EventLog.add("username is: " + user.name);
			}
			LoggedInUser.getInstance().user = user;
			internetConnected = false;
			EventLog.add("internetConnected 3: "+internetConnected);
			if (sessionSettings != null) {
				sessionSettings.pinCodeEnabled = mSharedSettings.getBoolean(
						PREF_PINCODE_ENABLED, false);
				sessionSettings.keyLockTimeout = mSharedSettings.getInt(
						PREF_LOCK_TIME, 30);
			}
		}
	}

	/**
	 * Offline re-login: returns true only when both name and password exactly match the stored
	 * user, after which the keep-data flag is persisted and stored task and lock messages are
	 * reloaded.
	 */
	public boolean reconnectAfterSpecialLogout(String userName, String pwd) {
		boolean result = false;
		SessionSettings ss = SettingsStorage.get().loadSettings();
		if (ss != null) {
			this.sessionSettings = ss;
		}
		isPrimaryLoggedIn = getPrimaryLogginInfo();
		isSecondaryLoggedIn = getSecondaryLogginInfo();
		User user = getUserData();
		if (user == null) {
			EventLog.add("username is null");

		} else {

			LoggedInUser.getInstance().user = user;
			if (userName.equals(user.name) && pwd.equals(user.password)) {
				result = true;
				Is_LoggedIn = true;
				isLoggingOut = false;
				storeisloggedinInfo(Is_LoggedIn);
				loadAllStoredMessages();
			}
		}
		// Set to false on both outcomes, as this path never contacts a server.
		internetConnected = false;
		EventLog.add("internetConnected 4: "+internetConnected);
		return result;
	}

	/**
	 * On success the queued task and lock messages are sent; on failure internetConnected is set
	 * to false for the callers that read it.
	 */
	private void logginKeepData() {
		User user = this.getUserData();
		LoggedInUser loggedInUser =  LoggedInUser.getInstance();
		if (user == null) {
			EventLog.add("username is null");
		} else {
			EventLog.add("username is: " + user.name);
		}
		loggedInUser.user = user;
		loggedInUser.applicationVersion = mVersionLoader.getVersionNameAndCode()
				.toString();
		SettingsStorage.get().loadSettings(mContext);
		internetConnected = true;
		EventLog.add("internetConnected 5: "+internetConnected);
		// The out queue is emptied here and again inside loginUser.
		this.dm80Facade.emptyOutQueue();
		this.loginUser(user, new LoginCallback() {

			@Override
			public void onSuccess() {
				internetConnected = true;
				EventLog.add("internetConnected 6: "+internetConnected);
				startSendDataIfAvailable();
			}
 
			@Override
			public void onFailure(int reasonCode, String reason) {
				internetConnected = false;
				EventLog.add("internetConnected 7: "+internetConnected);
			}
		});
	}

	/**
	 * Same steps as logginKeepData, but a successful login does not trigger sending the queued
	 * messages.
	 */
	private void loggin() {
		User user = this.getUserData();
		LoggedInUser loggedInUser =  LoggedInUser.getInstance();
		if (user == null) {
			EventLog.add("username is null");
		} else {
			EventLog.add("username is: " + user.name);
		}
		loggedInUser.user = user;
		loggedInUser.applicationVersion = mVersionLoader.getVersionNameAndCode()
				.toString();
		SettingsStorage.get().loadSettings(mContext);
		this.dm80Facade.emptyOutQueue();
		this.loginUser(user, new LoginCallback() {
 
			@Override
			public void onSuccess() {
				internetConnected = true;
			}

			@Override
			public void onFailure(int reasonCode, String reason) {
				internetConnected = false;
			}
		});
	}

	// Planned
	public void loadOngoingVisits() {
		// Appends visits with status 1 to the visit controller's planned list, then appends common
		// visits with the same status.
		EventLog.add("loadOngoingVisits: Restoring visits from internal db");
		Vector<PersonnelActivity> plannedActivities = this.getVisitHandler()
				.getPlannedActivities();
		VisitStorage vs = new VisitStorage(mContext);
		vs.dumpDataBase();
		Cursor c = vs.getVisitsWithStatus(new String[] { "1" });

		try {
			EventLog.add("Found " + c.getCount() + " visits to be restored");

			if (c.getCount() > 0) {
				c.moveToFirst();
				do {
					Visit v = vs.getVisitFromCursor(c);
					if (v != null) {
						if (v.status == 1)
							v.started = true;
						// A non-numeric person id makes parseInt throw; the catch below then ends
						// the loop and the rows after it are not restored.
						int personId = Integer.parseInt(VisitStorage.getCursorString(c,
								VisitInfoTable.PERSON_ID));
						// Person id 0 means no consumer lookup, so the visit is added without a
						// consumer.
						if (personId == 0) {

							if (v.status == 1) {
								plannedActivities.add(v);
							}
							// In a do-while loop, continue jumps to the moveToNext condition, so
							// the cursor still advances.
							continue; // Gå vidare till nästa visit
						}

						String ssn = VisitStorage.getCursorString(c,
								VisitInfoTable.PERSON_SSN);
						String person_id = VisitStorage.getCursorString(c,
								VisitInfoTable.PERSON_ID);
						PersonInfoStorage pis = new PersonInfoStorage(
								ApplicationState.getContext());
						Cursor c2 = pis.getPersonInfoCursorByIds(ssn,
								person_id);

						ServiceConsumer sc = PersonInfoStorage
								.getPersonInfoFromCursor(c2);
						c2.close();

						// When no stored person matches, a consumer is built from the copies of
						// the person fields kept on the visit itself.
						if (sc == null) {
							sc = new ServiceConsumer();
							sc.address = v.address;
							sc.serverId = "" + v.person_server_id;
							sc.ssn = v.person_ssn;
							sc.alarmCode = v.alarmCode;
							sc.city = v.city;
							sc.doorCode = v.doorCode;
							sc.firstName = v.firstName;
							sc.lastName = v.lastName;
							sc.importantNotes = v.importantNotes;
							sc.phoneNo = v.phoneNo;
							sc.keyInfo = v.keyInfo;
						}
						v.consumer = sc;

						if (v.status == 1)
							plannedActivities.add(v);
					}
				} while (c.moveToNext());
			}

		} catch (Exception e) {
			EventLog.add("getVisitsWithStatus4:" + e.getMessage());
			EventLog.add("log" + e.getStackTrace());
		} finally {
			// The cursor is closed whether the loop finished or threw.
			if (c != null)
				c.close();
		}
		
		// Common visits are queried separately and appended after the regular visits, marked as
		// started.
		CommonVisitStorage storage = new CommonVisitStorage(mContext);
		Cursor cursor = storage.getVisitsWithStatus(new String[] { "1" });

		try {
			EventLog.add("Found " + cursor.getCount() + " CommonVisit to be restored");

			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				do {
					CommonVisit v = storage.getSimpleVisitFromCursor(cursor);
					if (v != null){
						if(v.status == 1){
							v.started = true;
							plannedActivities.add(v);
						}
					}
				} while (cursor.moveToNext());
			}

		} catch (Exception e) {
			EventLog.add("getVisitsWithStatus1:" + e.getMessage());
			EventLog.add("log" + e.getStackTrace());
		} finally {
			if (cursor != null)
				cursor.close();
		}

	}

	//Finished visit
	public void loadFinishedVisits() {
		// Unlike loadOngoingVisits, the stored list is cleared first, so repeated calls do not
		// duplicate visits.
		EventLog.add("loadFinishedVisits: Restoring visits from internal db");
		Vector<Visit> storedVisits = this.getVisitHandler().getStoredVisits();
		storedVisits.clear();
		VisitStorage vs = new VisitStorage(mContext);
		vs.dumpDataBase();
		// Status 3 is the finished status used in both queries and in the filters below.
		Cursor c = vs.getFinishedVisits(new String[] { "3" });

		try {
			EventLog.add("Found " + c.getCount() + " visits to be restored");

			if (c.getCount() > 0) {
				c.moveToFirst();
				do {
					Visit v = vs.getVisitFromCursor(c);
					if (v != null) {

						int personId = Integer.parseInt(VisitStorage.getCursorString(c,
								VisitInfoTable.PERSON_ID));
						// Visits without a person id skip the consumer lookup, as in
						// loadOngoingVisits.
						if (personId == 0) {
							if (v.status == 3) {
								storedVisits.add(v);
							}
							continue; // Gå vidare till nästa visit
						}

						String ssn = VisitStorage.getCursorString(c,
								VisitInfoTable.PERSON_SSN);
						String person_id = VisitStorage.getCursorString(c,
								VisitInfoTable.PERSON_ID);
						PersonInfoStorage pis = new PersonInfoStorage(
								ApplicationState.getContext());
						Cursor c2 = pis.getPersonInfoCursorByIds(ssn,
								person_id);

						ServiceConsumer sc = PersonInfoStorage
								.getPersonInfoFromCursor(c2);
						c2.close();

						if (sc == null) {
							sc = new ServiceConsumer();
							sc.address = v.address;
							sc.serverId = "" + v.person_server_id;
							sc.ssn = v.person_ssn;
							sc.alarmCode = v.alarmCode;
							sc.city = v.city;
							sc.doorCode = v.doorCode;
							sc.firstName = v.firstName;
							sc.lastName = v.lastName;
							sc.importantNotes = v.importantNotes;
							sc.phoneNo = v.phoneNo;
							sc.keyInfo = v.keyInfo;
						}
						v.consumer = sc;

						if (v.status == 3) {
							storedVisits.add(v);
						}
					}
				} while (c.moveToNext());
			}

		} catch (Exception e) {
			EventLog.add("getVisitsWithStatus2:" + e.getMessage());
			EventLog.add("log" + e.getStackTrace());
		} finally {
			if (c != null)
				c.close();
		}

		CommonVisitStorage storage = new CommonVisitStorage(mContext);
		// Finished common visits are appended after the regular ones.
		Cursor cursor = storage.getVisitsWithStatus(new String[] { "3" });

		try {
			EventLog.add("Found " + cursor.getCount() + " CommonVisit to be restored");

			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				do {
					CommonVisit v = storage.getSimpleVisitFromCursor(cursor);
					if (v != null){
						if(v.status == 3)
							storedVisits.add(v);
					}
				} while (cursor.moveToNext());
			}

		} catch (Exception e) {
			EventLog.add("getVisitsWithStatus3:" + e.getMessage());
			EventLog.add("log" + e.getStackTrace());
		} finally {
			if (cursor != null)
				cursor.close();
		}

	}

	/**
	 * Updates only the static primary flag in memory, but persists both values passed in.
	 */
	public void storeLogginInfo(boolean isPrimaryloggedin,
			boolean isSecondaryLoggedin) {
		isPrimaryLoggedIn = isPrimaryloggedin;
		SharedPreferences settings = mContext.getSharedPreferences(
				PREF_LOGIN_FILE, 0);
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean(PREF_LOGIN_PRIMARY, isPrimaryloggedin);
		editor.putBoolean(PREF_LOGIN_SECONDARY, isSecondaryLoggedin);
		editor.commit();
	}

	/**
	 * The keep-data flag read back by the offline reconnect paths.
	 */
	private void storeisloggedinInfo(boolean active) {
		SharedPreferences settings = mContext.getSharedPreferences(
				PREF_LOGIN_FILE, 0);
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean(PREF_LOGIN_KEEP_DATA, active);
		editor.commit();
	}

	/**
	 * Changes the in-memory flags only; nothing is persisted.
	 */
	public void setloginInfo(boolean loggedIn, boolean secLoggedIn) {
		isPrimaryLoggedIn = loggedIn;
		isSecondaryLoggedIn = secLoggedIn;
	}

	/**
	 * Clears the session user first so the next getUser call reloads what is written here;
	 * password and pwd2 must be non-null.
	 */
	public void saveUserInfo(User user) {
		if (user != null) {

			resetUserInfo();
			SharedPreferences prefs = mContext.getSharedPreferences(
					PREF_LOGIN_FILE, Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = prefs.edit();
			editor.putString("username", user.name);

			// Each secret is split at length / 2 and each half is trimmed, e.g. "abcdef" is stored
			// as "abc" and "def"; getUserData concatenates them.
			String firstPart = user.password.substring(0,
					user.password.length() / 2);

			String secondPart = user.password.substring(
					user.password.length() / 2, user.password.length());

			editor.putString("passwordFirst",
					firstPart.trim());
			editor.putString("passwordSecond",
					secondPart.trim());
			String firstPartRSA = user.pwd2.substring(0,
					user.pwd2.length() / 2);
			String secondPartRSA = user.pwd2.substring(user.pwd2.length() / 2,
					user.pwd2.length());
			editor.putString("firstRSA", firstPartRSA.trim());
			editor.putString("secondRSA", secondPartRSA.trim());
			// Team id and personnel id are cleared; an accepted login stores the personnel id
			// again.
			editor.putString("teamIdfirst", "");
			editor.putString("teamIdsecond", "");
			editor.putString(PREF_PERSONNEL_ID_FIRST_PART, "");
			editor.putString(PREF_PERSONNEL_ID_SECOND_PART, "");
			editor.commit();

		}

	}

	/**
	 * getUser rebuilds the user from preferences on its next call.
	 */
	private void resetUserInfo() {
		sessionSettings.user = null;
	}

	/**
	 * Each stored flag defaults to false when absent.
	 */
	public boolean getPrimaryLogginInfo() {
		SharedPreferences settings = mContext.getSharedPreferences(
				PREF_LOGIN_FILE, 0);
		return settings.getBoolean(PREF_LOGIN_PRIMARY, false);
	}

	public boolean getSecondaryLogginInfo() {
		SharedPreferences settings = mContext.getSharedPreferences(
				PREF_LOGIN_FILE, 0);
		return settings.getBoolean(PREF_LOGIN_SECONDARY, false);
	}
	private boolean getLoggedInKeepData() {
		SharedPreferences settings = mContext.getSharedPreferences(
				PREF_LOGIN_FILE, 0);
		return settings.getBoolean(PREF_LOGIN_KEEP_DATA, false);
	}

	/**
	 * Returns a new User on every call; keys that are absent yield empty strings, so fields are
	 * empty rather than null.
	 */
	public User getUserData() {
		User user = new User();
		SharedPreferences settings = mContext.getSharedPreferences(
				PREF_LOGIN_FILE, 0);

		user.name = settings.getString("username", "");
		String firstPasPart = settings.getString(
				"passwordFirst", "");
		String secondPasPart = settings.getString(
				"passwordSecond", "");

		// The halves written by saveUserInfo and handleLoginResponse are joined back here.
		user.password = firstPasPart + secondPasPart;

		String firstPasRSA = settings.getString("firstRSA", "");
		String secondPasRSA = settings.getString("secondRSA", "");
		user.pwd2 = firstPasRSA + secondPasRSA;
		String firstPart = settings.getString("teamIdfirst", "");
		String secondPart = settings.getString("teamIdsecond", "");
		user.teamId = firstPart + secondPart;

		String firstPersonnelPart = settings.getString(
				PREF_PERSONNEL_ID_FIRST_PART, "");
		String seconPersonneldPart = settings.getString(
				PREF_PERSONNEL_ID_SECOND_PART, "");
		user.personnelId = firstPersonnelPart + seconPersonneldPart;
		return user;

	}

	public void storeUpgradeAction(boolean action) {
		SharedPreferences settings = mContext.getSharedPreferences(
				PREF_LOGIN_FILE, 0);
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean(PREF_UPPGRADE_ACTION, action);
		editor.commit();
	}

	public static void resetUpgradeAction() {
		SharedPreferences settings = ApplicationState.getContext()
				.getSharedPreferences(PREF_LOGIN_FILE, 0);
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean(PREF_UPPGRADE_ACTION, true);
		editor.commit();
	}

	/**
	 * Defaults to true when never stored, the same value resetUpgradeAction writes.
	 */
	public boolean getUpgradeAction() {
		SharedPreferences settings = mContext.getSharedPreferences(
				PREF_LOGIN_FILE, 0);
		return settings.getBoolean(PREF_UPPGRADE_ACTION, true);
	}

	/**
	 * True when Wi-Fi, mobile or Ethernet reports connected; any exception, including a missing
	 * ConnectivityManager, yields false.
	 */
	public boolean checkInternetConnection() {
		boolean connected = false;
		try {
			ConnectivityManager connManager = (ConnectivityManager) mContext
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo mWifi = connManager
					.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			if (mWifi != null && mWifi.isConnected()) {
				connected = true;
			}
			NetworkInfo mMobile = connManager
					.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

			if (mMobile != null && mMobile.isConnected()) {
				connected = true;
			}
			NetworkInfo ethernet = connManager
					.getNetworkInfo(ConnectivityManager.TYPE_ETHERNET);
			if (ethernet != null && ethernet.isConnected()) {
				connected = true;
			}

		} catch (Exception e) {
			EventLog.add("exception " + e.getMessage());
		}
		return connected;
	}

	/**
	 * Clears the alarm, visit, lock info and person info stores; common visits are not touched.
	 */
	public void deleteDataInDataBase() {
		AlarmInfoStorage alarmStorage = new AlarmInfoStorage(
				ApplicationState.getContext());
		alarmStorage.deleteAllAlarms();
		VisitStorage vs = new VisitStorage(ApplicationState.getContext());
		vs.deleteAllVisits();
		LockInfoStorage ls = new LockInfoStorage(
				ApplicationState.getContext());
		ls.deleteAllLockInfo();

		PersonInfoStorage ps = new PersonInfoStorage(
				ApplicationState.getContext());
		ps.deleteAllPersonInfo();

	}

	/**
	 * Both outcomes clear the secondary flag through storeInfo, which also sets the primary flag
	 * to false.
	 */
	private void logoutSecondary() {
		try {
			String secAddress = dm80Facade.getSecondaryAddress();
			if (secAddress == null || secAddress.trim().length() == 0) {
				EventLog.add("Skipped login, no secondary DM80 specified.");
			} else {
				dm80Facade.sendFirstOnSecondary(new LogoutPost() {
					@Override
					public void onSuccessfulSend() {

						EventLog.add("Logged out Secondary from: "
								+ getSender().getAddress());
						isSecondaryLoggedIn = false;
						storeInfo(false, isSecondaryLoggedIn);
						getSender().disconnect();
					}

					@Override
					public void onFailureOrTimeout() {
						EventLog.add("Failed to log out properly from: "
								+ getSender().getAddress());
						isSecondaryLoggedIn = false;
						storeInfo(false, isSecondaryLoggedIn);
						getSender().disconnect();
					}

					@Override
					public String toString() {
						return "LogoutPost";
					}
				});
			}
		} catch (Exception ex) {
			EventLog.addError("Failed logging in. ", ex);
		}
	}

	public void scheduleKeepAlive() {
		// Scheduled only while logged in; the interval is keepAliveTimeout seconds, e.g. 60 gives
		// a first broadcast after 60,000 ms and then every 60,000 ms. The earlier alarm is
		// cancelled first.
		if (isPrimaryLoggedIn || isSecondaryLoggedIn) {
			EventLog.add("session scheduleKeepAlive");
			alarmManager.cancel(pendingIntentKeepAlive);
			alarmManager.setRepeating(
					AlarmManager.ELAPSED_REALTIME_WAKEUP,
					SystemClock.elapsedRealtime() + (getSettings().keepAliveTimeout * 1000),
					(getSettings().keepAliveTimeout) * 1000, pendingIntentKeepAlive);
		}
	}

	/**
	 * One-shot broadcast 5 minutes (300,000 ms) from now, carrying the client number as the
	 * DM80Client extra.
	 */
	public void scheduleConnectEvent(int client) {
		if (alarmManager != null) {
			Intent connectingIntent = new Intent("com.sttcondigi.com.Connect");
			connectingIntent.putExtra("DM80Client", client);
			PendingIntent pendingConnectingIntent = PendingIntent
					.getBroadcast(mContext, 0, connectingIntent, 0);
			alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP,
					SystemClock.elapsedRealtime() + 1000 * 60 * 5,
					pendingConnectingIntent);
		}
	}

	public void deleteDataBase() {
		AlarmInfoStorage alarmStorage = new AlarmInfoStorage(
				ApplicationState.getContext());
		alarmStorage.deleteAllAlarms();
		VisitStorage vs = new VisitStorage(ApplicationState.getContext());
		vs.deleteAllVisits();
		LockInfoStorage ls = new LockInfoStorage(
				ApplicationState.getContext());
		ls.deleteAllLockInfo();

		PersonInfoStorage ps = new PersonInfoStorage(
				ApplicationState.getContext());
		ps.deleteAllPersonInfo();
	}

	/**
	 * Flags and user are cleared and isLoggingOut set synchronously; the server logout and
	 * deletion of stored settings run on a background thread.
	 */
	public void deleteLoginInfo() {
		storeInfo(false, false);
		resetUserInfo();
		isLoggingOut = true;
		new Thread(new Runnable() {
			public void run() {
				if (dm80Facade != null) {
					logutFromServer();
				}
				SettingsStorage.get().deleteAllStoredSettings();
			}
		}).start();

	}

	/**
	 * Sets and persists both flags through the application context, unlike storeLogginInfo, which
	 * keeps the secondary flag in memory as it is.
	 */
	private void storeInfo(boolean isPrimaryloggedin,
			boolean isSecondaryLoggedin) {
		isPrimaryLoggedIn = isPrimaryloggedin;
		isSecondaryLoggedIn = isSecondaryLoggedin;
		SharedPreferences settings = ApplicationState.getContext()
				.getSharedPreferences(PREF_LOGIN_FILE, 0);
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean(PREF_LOGIN_PRIMARY, isPrimaryloggedin);
		editor.putBoolean(PREF_LOGIN_SECONDARY, isSecondaryLoggedin);
		editor.commit();
	}

	/**
	 * Cancels the keep-alive alarm, then logs out from the primary; the secondary is logged out
	 * after a successful primary send.
	 */
	private void logutFromServer() {
		if (alarmManager != null && pendingIntentKeepAlive != null) {
			EventLog.add("logoutuser cancel alarmManager Intent");
			alarmManager.cancel(pendingIntentKeepAlive);
		}

		dm80Facade.sendFirst(new LogoutPost() {

			@Override
			public void onSuccessfulSend() {
				EventLog.add("Logged out from: "
						+ getSender().getAddress());
				getSender().disconnect();
				logoutSecondary();
			}

			@Override
			public void onFailureOrTimeout() {
				// After a failed send the sender is disconnected only while the primary flag is
				// set.
				if (isPrimaryLoggedIn) {
					EventLog.add("Failed to log out properly from: "
							+ getSender().getAddress());
					getSender().disconnect();
				}
			}

			@Override
			public String toString() {
				return "LogoutPost";
			}
		});
	}

	public void sendlog() {
		// Sending the log runs on its own thread so the caller is not blocked.
		new Thread() {
			public void run() {
				LogHandler.sendLogToPhone(dm80Facade,
						ApplicationState.getContext());
			}
		}.start();
	}

	// Used to send log to US.
	public void sendlogToUS() {
		// Writes a summary of each planned Visit to the event log before sending it; any exception
		// while listing is swallowed so the log is still sent.
		new Thread() {
			@Override
			public void run() {
				try {
					Vector<PersonnelActivity> plannedActivities = visitController
							.getPlannedActivities();
					if (plannedActivities != null && plannedActivities.size() > 0) {
						for (PersonnelActivity pa : plannedActivities) {
							if (pa instanceof Visit) {
								Visit v1 = (Visit) pa;
								EventLog.add("****************************");
								EventLog.add(" PersonnelActivity visit info: "
										+ v1.consumer.getName());

								if (v1.consumer.rfid != null) {
									EventLog.add(" PersonnelActivity rfid "
											+ v1.consumer.rfid);
								}
								if (v1.getName() != null) {
									EventLog.add("PersonnelActivity visit name: "
											+ v1.getName());
								}
								if (v1.startTime != null) {
									EventLog.add("PersonnelActivity visit starttime "
											+ v1.startTime);
								}
								EventLog.add("****************************");
							}
						}
					}
				} catch (Exception e) {
				}
				LogHandler.sendLogToPhone(dm80Facade,
						ApplicationState.getContext());
			}
		}.start();
	}

	private void handleSecondLoginResponse(LoginResponse response) {
		// The reply is recorded only when the primary is not logged in, so an active primary keeps
		// its reply.
		if (isPrimaryLoggedIn == false)
			lastLoginResponse = response;
		if (!isLoggingOut) {
			if ("Accepted".equals(response.status)) {
				EventLog.add("Logged in.");
				// Server options are copied only when the primary is not logged in, so a primary
				// session's settings take precedence over the secondary's.
				if (isPrimaryLoggedIn == false) {
					getUser().personnelId = response.personnelId;
					sessionSettings.applicationMode = response.application;
					sessionSettings.timeToStoreFinishedVisits = response.timeToStoreFinishedVisits;
					sessionSettings.callFinishConfirmationEnabled = response.callFinishedConfirmationEnabled;
					sessionSettings.autoRestartEnabled = response.autoRestartEnabled;
					sessionSettings.incomingCallTimeout = response.incomingCallTimeout;
					sessionSettings.monitorReminderTimeout = response.monitorReminderTimeout;
					sessionSettings.keepAliveTimeout = response.keepAliveTimeout;
					sessionSettings.requestTimeout = response.requestTimeout;
					sessionSettings.requestMaxRetryCount = response.requestMaxRetryCount;
					sessionSettings.NumberOfBeepVoiceAlarm = response.NumberOfBeepVoiceAlarm;
					sessionSettings.NumberOfBeepTechnicalAlarm = response.NumberOfBeepTechnicalAlarm;
					sessionSettings.lockSupportEnabled = response.isLockSupportEnabled;
					sessionSettings.alarmRejectButtonEnabled = response.alarmRejectButtonEnabled;
					sessionSettings.requiredAppUrl = response.requiredAppUrl;
					sessionSettings.requiredAppVersion = response.requiredAppVersion;
					sessionSettings.lockMessageEnabled = response.lockMessageEnabled;
					sessionSettings.expectedEndTime = response.expectedEndTime;
					sessionSettings.enableConnectionAlert = response.enableConnectionAlert;
					sessionSettings.keyLockTimeout = response.keyLockTimeout;
					sessionSettings.pinCodeEnabled = response.pinCodeEnabled;
					sessionSettings.enableLogMail = response.enableLogMail;

					sessionSettings.changeAlarmSignal = response.changeAlarmSignal;
					sessionSettings.visitStartClickMode = response.visitStartClickMode;
					sessionSettings.showAddressInMap = response.showAddressInMap;
					sessionSettings.enableAlarmRFID = response.enableAlarmRFID;
					sessionSettings.useNotesMode = response.useNotesMode;
					sessionSettings.enableExceptionNotes = response.enableExceptionNotes;
					sessionSettings.enableSharedVist = response.enableSharedVisit;
					sessionSettings.accessRights = response.accessRights;

					if (sessionSettings.isLockMode())
						sessionSettings.lockSupportEnabled = true;

					SharedPreferences.Editor editor = mSharedSettings.edit();
					editor.putString(PREF_APPLICATION_MODE,
							sessionSettings.applicationMode);

					// Same personnel id split as in handleLoginResponse, e.g. "12345" into "12"
					// and "345".
					String firstPart = response.personnelId.substring(0,
							response.personnelId.length() / 2);
					String secondPart = response.personnelId.substring(
							response.personnelId.length() / 2,
							response.personnelId.length());

					editor.putString(PREF_PERSONNEL_ID_FIRST_PART,
							firstPart.trim());
					editor.putString(PREF_PERSONNEL_ID_SECOND_PART,
							secondPart.trim());
					editor.commit();
					SettingsStorage.get().store(sessionSettings);

					LoggedInUser liu = LoggedInUser.getInstance();
					liu.user = sessionSettings.user;
				}
				// The secondary post-login step runs only without a primary login, either on a
				// first secondary login or when the secondary flag was already set.
				if (isSecondaryLoggedIn) {
					storeLogginInfo(isPrimaryLoggedIn, isSecondaryLoggedIn);
					if (isPrimaryLoggedIn == false) {
						secondaryAfterFirstLogin();
						setFirstLoggin = false;
						taskHandler.checkTmQueue();
						if(getSettings().lockMessageEnabled){
							if (lockMsgHandler == null)
								lockMsgHandler = new LockMessageHandler(this);
							lockMsgHandler.checklmQueue();
						}
					}
				} else {
					isSecondaryLoggedIn = true;
					storeLogginInfo(isPrimaryLoggedIn, isSecondaryLoggedIn);
					if (isPrimaryLoggedIn == false)
						secondaryAfterFirstLogin();
				}
			} else {
				// Rejection codes are reported only when the primary is not logged in: 3 for bad
				// credentials, 4 for a bad phone number, 0 for a bad protocol version.
				if (isPrimaryLoggedIn == false) {
					if ("BadCredentials"
							.equals(lastLoginResponse.status)) {
						EventLog.add("Bad credentials secondary");
						notifyLoginFailure(3, "");
					} else if ("BadPhoneNumber"
							.equals(lastLoginResponse.status)) {
						EventLog.add("Bad phone number");
						notifyLoginFailure(4, "");
					} else if ("BadProtocolVersion"
							.equals(lastLoginResponse.status)) {
						EventLog.add("BadProtocolVersion");
						notifyLoginFailure(USER_WAS_NOT_LOGGED_IN, "");
					}
					dm80Facade.disconnect();
				}
			}
		}
	}

	/**
	 * Fallback secondary login used after primary failure or rejection and after a fresh primary
	 * login; unlike loginUserToSecondaryDm80 it ignores logginFromActivity and routes the reply to
	 * handleSecondLoginResponse.
	 */
	private void loginUserToSecondDm80() {
		EventLog.add("Logging in to secondary DM80...");
		lastLoginResponse = null;
		try {
			String secAddress = dm80Facade.getSecondaryAddress();
			if (secAddress == null || secAddress.trim().length() == 0) {
				EventLog.add("Skipped login, no secondary DM80 specified.");
			} else {
				final StoredSettings s = SettingsStorage.get()
						.getStoredSettings();
				dm80Facade
						.sendAuthenticationOnSecondary(new AuthRequiredRequest(
								dm80_2_RsaCipher.getAESKey()) {
							public void onAck() {
								// Both authentication outcomes go on to the login request, as on
								// the primary.
								loginUserToSecondaryDM80(s);
							}

							public void onFailureOrTimeout() {
								loginUserToSecondaryDM80(s);
							}
						});
			}
		} catch (Exception ex) {
			EventLog.addError("Failed logging in. ", ex);
		}
	}

	private void loginUserToSecondaryDM80(StoredSettings s) {
		mPhoneSettings = this.loadPhoneSettings();
		dm80Facade.sendFirstOnSecondary(new LoginRequest(getUser().name,
				getUser().password, s.getPhoneNumber(), getUser().pwd2,mPhoneSettings) {
			@Override
			public void onResponse(Object data) {
				if (data instanceof LoginResponse) {
					LoginResponse response = (LoginResponse) data;
					// The counter is reset for any LoginResponse, before its status is checked.
					dm80Facade.resetSecondaryCounter();
					handleSecondLoginResponse(response);
				} else {
					EventLog.add("Failed to log in on secondary: " + data);
				}
			}

			@Override
			public void onFailureOrTimeout() {
				EventLog.add("failed to log in on secondary dm80");
				dm80Facade.disconnectSecondary();
				// When neither server is logged in, the primary's kept rejection reason is
				// reported; with no kept reply nothing is reported.
				if (isPrimaryLoggedIn == false && isSecondaryLoggedIn == false) {
					if (primaryLoginResponse != null) {
						if ("BadCredentials"
								.equals(primaryLoginResponse.status)) {

							EventLog.add("Bad credentials secondary");
							notifyLoginFailure(3, "");
						} else if ("BadPhoneNumber"
								.equals(primaryLoginResponse.status)) {
							EventLog.add("Bad phone number");
							notifyLoginFailure(4, "");
						} else if ("BadProtocolVersion"
								.equals(primaryLoginResponse.status)) {
							EventLog.add("BadProtocolVersion");
							notifyLoginFailure(USER_WAS_NOT_LOGGED_IN, "");
						}
					}
				}
			}

			@Override
			public String toString() {
				return "SecondaryLoginRequest";
			}
		});
	}

	/**
	 * Mirrors afterFirstLogin for a secondary-only login, except that mail alarms start 120 s or
	 * 122 s out, no further secondary login is made and the BLE alarm is not rescheduled.
	 */
	private void secondaryAfterFirstLogin() {
		SoundUtil.stopAlarmSound();
		SharedPreferences.Editor newEditor = mSharedSettings.edit();
		newEditor.putBoolean(PREF_PINCODE_ENABLED, sessionSettings.pinCodeEnabled);
		newEditor.putInt(PREF_LOCK_TIME, sessionSettings.keyLockTimeout);
		newEditor.commit();
		if (!getUserList().contains(getUser())) {
			getUserList().addElement(getUser());
		}
		int mailValue = mSharedSettings.getInt(PREF_MAIL_LOG, DEFAULT_MAIL);
		alarmManager.cancel(pendingConnectionIntent);
		alarmManager.cancel(pending);

		switch (mailValue) {
		case ENABLE_MAIL:
			alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,
					SystemClock.elapsedRealtime() + 15 * 1000, PERIOD,
					pendingConnectionIntent);
			alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,
					SystemClock.elapsedRealtime() + (1000 * 60 * 2), SEND_MAIL,
					pending);
			break;
		case DEFAULT_MAIL:
			if (sessionSettings.enableLogMail) {
				alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,
						SystemClock.elapsedRealtime() + 15 * 1000, PERIOD,
						pendingConnectionIntent);
				alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,
						SystemClock.elapsedRealtime() + (1000 * 61 * 2),
						SEND_MAIL, pending);
				SharedPreferences.Editor editor = mSharedSettings.edit();
				editor.putBoolean(PREF_SETTINGS_MAIL_LOG, true);
				editor.commit();
			}
			break;
		}
		boolean isAlarmModeSelected = sessionSettings.isAlarmMode();
		// If alarm mode, disconnect after logout should be false.
		if (isAlarmModeSelected) {
			dm80Facade.setConnectionMode(Dm80Client.CONNECTION_MODE_KEEP_ALIVE);
			scheduleKeepAlive();
		} else {
			dm80Facade
					.setConnectionMode(Dm80Client.CONNECTION_MODE_DISCONNECT_AFTER_SOME_INACTIVITY);
		}
		boolean useSimpleAlarmLoginProcedure = false;
		if (isAlarmModeSelected && !sessionSettings.isActionMode()) {
			useSimpleAlarmLoginProcedure = true;
		}
		if (isAlarmModeSelected && dm80Facade.isConnected()) {
			alarmController.requestReasonList();
		}
		if (useSimpleAlarmLoginProcedure && !getSettings().lockSupportEnabled) {
			notifyLoginSuccess();
		} else {
			if (dm80Facade.isConnected()) {
				dm80Facade.send(new ListRequest("TeamList", "PersonnelID",
						getUser().personnelId) {
					@Override
					public void onResponse(Object data) {
						sessionSettings.teamList = (Vector<Team>) data;
						teamSelectionResponed = true;
						notifyLoginSuccess();
					}

					@Override
					public void onFailureOrTimeout() {
						// If alarm mode, ignore team request failure.
						if (isAlarmModeSelected) {
							teamSelectionResponed = false;
							notifyLoginSuccess();
						} else {
							notifyLoginFailure(10, "BadSocketConnection");
						}
					}

					@Override
					public String toString() {
						return "TeamListRequest";
					}
				});
			}
		}
	}

	/**
	 * A new LockMessageHandler replaces any existing one before stored lock messages are loaded,
	 * so only the freshly loaded handler is used afterwards.
	 */
	public void loadAllStoredMessages() {
		taskHandler.loadAllTaskMessages();
		taskHandler.checkTmQueue();
		if(getSettings().lockMessageEnabled){
			lockMsgHandler = new LockMessageHandler(this);
			lockMsgHandler.loadAllLockMessages();
			lockMsgHandler.checklmQueue();
		}
	}

	/**
	 * Lock messages are checked only when a handler already exists; this method does not create
	 * one.
	 */
	public void startSendDataIfAvailable() {
		if (taskHandler != null)
			taskHandler.checkTmQueue();
		if(getSettings().lockMessageEnabled && lockMsgHandler != null)
			lockMsgHandler.checklmQueue();
	}

	/**
	 * Sends the primary address, phone number and application mode to the status server; a failure
	 * or timeout does nothing, so no retry is scheduled from here.
	 */
	public void loginOnlineServer() {
		EventLog.add("Logging in on Online Server.");
		try {
			StoredSettings s = SettingsStorage.get().getStoredSettings();
			getStatusMessageConnection().send(
					new OnlineLoginRequest(dm80Facade.getPrimaryAddress(),
							s.getPhoneNumber(),
							getSettings().applicationMode) {
						public void onResponse(Object data) {
							if (data instanceof OnlineResponse) {
								OnlineResponse response = (OnlineResponse) data;
								handleOnlineResponse(response);
							} else {
								EventLog.add("Failed to login on Online Server.");
							}
						}

						@Override
						public void onFailureOrTimeout() {
						}

						@Override
						public String toString() {
							return "OnlineLoginRequest";
						}
					});

		} catch (Exception ex) {
			EventLog.addError("Failed logging in on Online Server. ", ex);
		}
	}

	private void handleOnlineResponse(OnlineResponse response) {
		try {
			// On acceptance a handheld request is sent, and text values replace settings only when
			// non-empty; autoUpdate is copied as is.
			if ("Accepted".equals(response.status)) {
				EventLog.add("Logged  in handleOnlineResponse.");
				StoredSettings s = SettingsStorage.get().getStoredSettings();
				getStatusMessageConnection().send(
						new OnlineHandeldRequest(s.getPhoneNumber()));
				if (!TextUtils.isEmpty(response.messageToUser))
					sessionSettings.messageToUser = response.messageToUser;
				sessionSettings.autoUpdateApp = response.autoUpdate;
				if (!TextUtils.isEmpty(response.requiredAppUrl))
					sessionSettings.requiredAppUrl = response.requiredAppUrl;
				if (!TextUtils.isEmpty(response.requiredAppVersion))
					sessionSettings.requiredAppVersion = response.requiredAppVersion;
				// "Enable" and "Disable" switch mail logging; any other value leaves it unchanged.
				if (!TextUtils.isEmpty(response.enableLogMail)) {
					if (response.enableLogMail.equals("Enable")) {
						turnonLog();
					} else if (response.enableLogMail.equals("Disable")) {
						cancelLog();
					}
				}

				// An erase request wipes the local stores and login info and opens HomeActivity;
				// FLAG_ACTIVITY_NEW_TASK is needed because the context may not be an activity.
				if (response.eraseData) {
					deleteDataBase();
					deleteLoginInfo();
					Intent intent = new Intent(mContext, HomeActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					mContext.startActivity(intent);
				}
				// Schedules the next connection to the management server.
				Intent connectOnline = new Intent(
						"com.sttcondigi.com.ConnectOnlineReceiver");
				PendingIntent connectPendingIntent = PendingIntent.getBroadcast(
						mContext, 0, connectOnline,
						PendingIntent.FLAG_UPDATE_CURRENT);
				// keepAliveTime is in seconds, e.g. 300 schedules the next connection 300,000 ms
				// from now.
				alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP,
						SystemClock.elapsedRealtime() + response.keepAliveTime
								* 1000, connectPendingIntent);

			} else {
				EventLog.add("NOT Logged  in handleOnlineResponse.");
				// Rejected replies and exceptions retry after the same keepAliveTime through the
				// shared mConnectPendingIntent.
				alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP,
						SystemClock.elapsedRealtime() + response.keepAliveTime
								* 1000, mConnectPendingIntent);
			}
		} catch (Exception e) {

			alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP,
					SystemClock.elapsedRealtime() + response.keepAliveTime
							* 1000, mConnectPendingIntent);
		}
	}

	public void cancelOnlineIntent() {
		alarmManager.cancel(mConnectPendingIntent);
	}

	public boolean isLockAdmin() {
		boolean result = false;
		// Lock admin when bit 1 is set, e.g. accessRights 1 or 3, or when lock admin mode is
		// selected.
		if ((getSettings().accessRights & Session.ACCESS_RIGHTS_LOCK_INSTALL) == Session.ACCESS_RIGHTS_LOCK_INSTALL) {
			result = true;
		}
		else if (getSettings().isLockAdminMode()) {
			result = true;
		}
		return result;
	}
	
	public boolean isRfidInstaller() {
		boolean result = false;
		// RFID installer when bit 2 is set, e.g. accessRights 2 or 3.
		if ((getSettings().accessRights & Session.ACCESS_RIGHTS_RFID_INSTALLER) == Session.ACCESS_RIGHTS_RFID_INSTALLER) {
			result = true;
		}
		return result;
	}

	/**
	 * Wraps each of the consumer's locks with the consumer; the result is empty when locks is
	 * null, so its size is the lock count.
	 */
	public Vector<LockUserInfo> getNumberOfLocks(ServiceConsumer consumer) {
		Vector<LockUserInfo> lockinfos = new Vector<LockUserInfo>();
		if (consumer.locks != null) {
			for (int i = 0; i < consumer.locks.size(); i++) {
				LockInfo info = consumer.locks.get(i);
				LockUserInfo userinfo = new LockUserInfo(consumer, info);
				lockinfos.add(userinfo);

			}
		}
		return lockinfos;
	}
	/**
	 * Device details come from TelephonyManager and Build; name and server addresses come from the
	 * default preferences, empty when unset. OSVersion is "Android " plus the SDK level, e.g.
	 * "Android 28".
	 */
	public PhoneSettings loadPhoneSettings() {
		PhoneSettings settings = new PhoneSettings();
		TelephonyManager telephonyManager = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(mContext);
		settings.IMEI = telephonyManager.getDeviceId();
		settings.IMSI = telephonyManager.getSimSerialNumber();
		settings.SIMCardOperator = telephonyManager.getSimOperatorName();
		settings.Manufacturer = Build.MANUFACTURER;
		settings.PhoneModel = Build.MODEL;
		settings.PhoneName = prefs.getString("phone_name","");		
		settings.ServerAddress = prefs.getString("setting_dm80_1", "");
		settings.SecondaryServerAddress = prefs.getString("setting_dm80_2", "");
		settings.OSVersion = "Android "+android.os.Build.VERSION.SDK_INT;
		return settings;
	}
	/**
	 * An acknowledgement yields onSuccess with a null consumer; a negative acknowledgement,
	 * failure or timeout yields onFailure.
	 */
	public void sendRegistrationRFID(RegisterRFIDCallback callback, String rfid, String personId) {

		dm80Facade.send(new RegisterRFIDPost(rfid, personId, getUser().personnelId) {
			@Override
			public void onAck() {
				callback.onSuccess(null);
			}

			@Override
			public void onFailureOrTimeout() {

				callback.onFailure();
			}

			@Override
			public void onNack() {
			
				callback.onFailure();
			}
		});
	}

	public interface RegisterRFIDCallback {

		void onSuccess(ServiceConsumer serviceConsumer);

		void onFailure();
	}

	/**
	 * Success requires the server's consumer to carry a non-blank RFID equal to newRfid ignoring
	 * case; any other reply, a null reply or an exception yields onFailure.
	 */
	public void getPersonInfo(RegisterRFIDCallback callback, String personId, String newRfid) {

		dm80Facade.send(new PersonInfoRequest(personId) {
			@Override
			public void onResponse(Object data) {
				
				if (data != null) {
					ServiceConsumer sc = (ServiceConsumer) data;
					try {
						
						if(!TextUtils.isEmpty(sc.rfid)){
							if (!TextUtils.isEmpty(newRfid)) {							
								if (sc.rfid.toLowerCase().equals(newRfid.toLowerCase())) {
									PersonInfoStorage pis = new PersonInfoStorage(ApplicationState
											.getContext());
									Cursor rfidCursor = pis.getPersonInfoCursorByRfid(newRfid);
									ServiceConsumer oldServiceConsumer = PersonInfoStorage
													.getPersonInfoFromCursor(rfidCursor);
									rfidCursor.close();

									// A locally stored consumer with a different server id that
									// holds the same RFID has it cleared, so one tag maps to one
									// person locally.
									if (oldServiceConsumer != null && !oldServiceConsumer.serverId.equals(personId)) {
										oldServiceConsumer.rfid = "";
										pis.updateServiceConsumer(oldServiceConsumer);
										
									}

									// The fetched consumer is stored before the callback receives
									// it.
									pis.updateServiceConsumer(sc);

									callback.onSuccess(sc);
									pis.dumpDataBase();
								} else {
									callback.onFailure();
								}
							} else {
								callback.onFailure();
							}
						}
						else
							callback.onFailure();
							
						
					} catch (Exception e) {
						EventLog.add("exception: " + e);
						callback.onFailure();
					}
				} else {
					callback.onFailure();
				}

			}

			@Override
			public void onFailureOrTimeout() {

				callback.onFailure();
			}
		});
	}

	/**
	 * List request of type PersonInfo keyed by the person id.
	 */
	public class PersonInfoRequest extends ListRequest {
		public PersonInfoRequest(String personId) {
			super("PersonInfo", "personid", personId);
		}
	}

	public interface FetchNoteListCallback {
		void onFetchNoteListDataReceived(Vector<NoteInfo> noteList);

		void onFailure(int reasonCode, String reason);
	}

	public interface RequiredDataCallback {
		void onRequiredDataReceived();

		void onFailure(int reasonCode, String reason);
	}

	/**
	 * Reason codes used here are 0 for a bad protocol version, 3 for bad credentials, 4 for a bad
	 * phone number and 10 for a socket failure with message BadSocketConnection.
	 */
	public interface LoginCallback {
		void onSuccess();

		void onFailure(int reasonCode, String reason);
	}

	/**
	 * onFailure is called with code 0 when logout starts without a network connection.
	 */
	public interface LogoutCallback {
		void onSuccess();

		void onFailure(int reasonCode, String reason);
	}

	/**
	 * Restarts the data alarm on the same schedule as the constructor: first after 40 s, then
	 * every four minutes, replacing any existing alarm for dataintent.
	 */
	public void sendDataIntent() {
		if (alarmManager != null)
			alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,
					SystemClock.elapsedRealtime() + (1000 * 40), 60 * 1000 * 4,
					dataintent);
	}

	/**
	 * Built by loadPhoneSettings before each login and sent inside the LoginRequest.
	 */
	public class PhoneSettings {

		public String IMEI;

		public String IMSI;

		public String SIMCardOperator;

		public String Manufacturer;

		public String PhoneModel;

		public String PhoneName;

		public String ServerAddress;

		public String SecondaryServerAddress;

		public String OSVersion;

	}
}
