/*
 * Holds one session's configuration as public fields, each starting from a matching DEFAULT_
 * constant, so other code reads and overwrites the fields directly with no setters or checks. The
 * object is Serializable, and every field except the transient teamList is written out. A restored
 * instance therefore keeps its settings but has teamList set to null. The four mode methods derive
 * their answers only from the applicationMode string, and they throw if that field has been set to
 * null.
 */
package se.evvitor.sttmobile.data;

import java.io.Serializable;
import java.util.Vector;

/** Settings for the current session.
 */
public class SessionSettings implements Serializable {
    /**
     * Pinned so that stored instances still deserialize after compatible edits such as adding a
     * field; changing this value makes copies written earlier unreadable.
     */
    private static final long serialVersionUID = 5153094970199753082L;

    public static final String DEFAULT_APPLICATION_MODE = "Alarm";
    public static final int DEFAULT_REQUEST_TIMEOUT = 10;
    public static final int DEFAULT_REQUEST_MAX_RETRY_COUNT = 3;
    public static final boolean DEFAULT_AUTO_RESTART_ENABLED = true;
    public static final boolean DEFAULT_CALL_FINISH_CONFIRMATION_ENABLED = false;
    /**
     * 25 * 60 * 60 evaluates to 90,000.
     */
    public static final int DEFAULT_TIME_TO_STORE_FINISHED_VISITS = 25 * 60 * 60;
    public static final boolean DEFAULT_LOCK_SUPPORT_ENABLED = false;
    public static final boolean DEFAULT_ALARM_REJECT_BUTTON_ENABLED = true;
    public static final String DEFAULT_REQUIERED_APPVERSION = "0";
    public static final String DEFAULT_REQUIERED_APPURL = "";
    public static final boolean DEFAULT_LOCK_MESSAGE_ENABLED = false;
    public static final int DEFAULT_CALL_ASSIGNMENT_TIMEOUT = 60;
    public static final int DEFAULT_INCOMING_CALL_TIMEOUT = 100;

    public static final int DEFAULT_MONITOR_REMINDER_TIMEOUT = 30;
    public static final boolean DEFAULT_EXPECTED_END_TIME = false;
    public static final int DEFAULT_KEEP_ALIVE_TIMEOUT = 80;
    /**
     * 80 * 60 evaluates to 4,800.
     */
    public static int DEFAULT_DISCONNECT_TIMEOUT = 80 * 60;
    public static final boolean DEFAULT_SHOW_ADDRESS_MAP = false;
    public static final boolean DEFAULT_ENABLE_CONNECTION_ALERT = false;
    public static final int DEFAULT_KEYLOCK_TIMEOUT = 30;
    public static final boolean DEFAULT_PIN_CODE_ENABLED = false;
    public static final boolean DEFAULT_ENABLE_MAIL_LOG = false;
    public static final boolean DEFAULT_CHANGE_ALARM_SIGNAL = false;
    public static final int DEFAULT_VISIT_START_CLICK = 1;
    public static final boolean DEFAULT_ENABLE_ALARM_RFID = false;
    public static final int DEFAULT_USE_NOTES = 1;
    public static final boolean DEFAULT_EXCEPTION_NOTES = false;
    public static final boolean DEFAULT_ENABLE_SHARED_VISIT = false;

    /**
     * These three values are distinct (2, 3 and 1); useNotesMode starts at 1 through
     * DEFAULT_USE_NOTES, the same value as DEFAULT_NOTES.
     */
    public static final int ACTIVATE_NOTES = 2;
    public static final int DISABLE_NOTES = 3;
    public static final int DEFAULT_NOTES = 1;

    public static final int DEFAULT_BEEP_VOICE_ALARM = 10;
    public static final int DEFAULT_BEEP_TECHNICAL_ALARM = 1;

    public static final int DEFAULT_ACCESS_RIGHTS = 0;

	public User user;
    public String applicationMode = DEFAULT_APPLICATION_MODE;
    public int requestTimeout = DEFAULT_REQUEST_TIMEOUT;
    public int requestMaxRetryCount = DEFAULT_REQUEST_MAX_RETRY_COUNT;
    public int timeToStoreFinishedVisits = DEFAULT_TIME_TO_STORE_FINISHED_VISITS;
    public boolean callFinishConfirmationEnabled = DEFAULT_CALL_FINISH_CONFIRMATION_ENABLED;
    public boolean autoRestartEnabled = DEFAULT_AUTO_RESTART_ENABLED;
    public int incomingCallTimeout = DEFAULT_INCOMING_CALL_TIMEOUT;
    public int monitorReminderTimeout = DEFAULT_MONITOR_REMINDER_TIMEOUT;
    public int callAssignmentTimeout = DEFAULT_CALL_ASSIGNMENT_TIMEOUT;
    public int NumberOfBeepVoiceAlarm = DEFAULT_BEEP_VOICE_ALARM;
    public int NumberOfBeepTechnicalAlarm = DEFAULT_BEEP_TECHNICAL_ALARM;
    public int keepAliveTimeout = DEFAULT_KEEP_ALIVE_TIMEOUT;
    public boolean lockSupportEnabled = DEFAULT_LOCK_SUPPORT_ENABLED;
    public boolean alarmRejectButtonEnabled = DEFAULT_ALARM_REJECT_BUTTON_ENABLED;
    public String requiredAppVersion = DEFAULT_REQUIERED_APPVERSION;
    public String requiredAppUrl = DEFAULT_REQUIERED_APPURL;
    public boolean lockMessageEnabled = DEFAULT_LOCK_MESSAGE_ENABLED;
    public boolean expectedEndTime = DEFAULT_EXPECTED_END_TIME;
    public boolean showAddressInMap = DEFAULT_SHOW_ADDRESS_MAP;
    public boolean enableConnectionAlert = DEFAULT_ENABLE_CONNECTION_ALERT;
    public int keyLockTimeout = DEFAULT_KEYLOCK_TIMEOUT;
    public boolean pinCodeEnabled = DEFAULT_PIN_CODE_ENABLED;
    public boolean enableLogMail = DEFAULT_ENABLE_MAIL_LOG;
    public boolean changeAlarmSignal = DEFAULT_CHANGE_ALARM_SIGNAL;
    public int visitStartClickMode = DEFAULT_VISIT_START_CLICK;
    public boolean enableAlarmRFID = DEFAULT_ENABLE_ALARM_RFID;
    public int useNotesMode = DEFAULT_USE_NOTES;
    public boolean enableExceptionNotes = DEFAULT_EXCEPTION_NOTES;
    public boolean autoUpdateApp = false;
    public boolean enableSharedVist = DEFAULT_ENABLE_SHARED_VISIT;
    public int accessRights = DEFAULT_ACCESS_RIGHTS;
    public String messageToUser;
    /**
     * Transient, so serialization skips it and it is null after an instance is read back, whatever
     * it held when written.
     */
    public transient Vector teamList;

    /**
     * Substring match, so the default "Alarm" gives true, as does any mode containing "Alarm"; a
     * value holding both "Alarm" and "Action" makes this and isActionMode true at once.
     */
    public boolean isAlarmMode() {
		return applicationMode.indexOf("Alarm") != -1;
	}

	/**
	 * Also a substring match, so the default "Alarm" gives false here.
	 */
	public boolean isActionMode() {
		return applicationMode.indexOf("Action") != -1;
	}

	/**
	 * Exact, case-sensitive match, so "LockAdmin" is true here while isLockMode, which needs
	 * exactly "Lock", returns false for it; the default "Alarm" matches neither.
	 */
	public boolean isLockAdminMode() {
		return applicationMode.equals("LockAdmin");
	}

	public boolean isLockMode() {
		return applicationMode.equals("Lock");
	}
}
