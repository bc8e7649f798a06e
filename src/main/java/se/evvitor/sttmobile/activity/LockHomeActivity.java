/*
 * Runs the lock home screen: a three-tab activity that lists service consumers from the local
 * database and shows the selected consumer's locks as header buttons. It locks or unlocks them
 * directly through Lock calls, or through LockChainActivity for device type 3. Results return via
 * onActivityResult into handleLockChainResult, which shows battery or error dialogs, stores
 * mainLockValue, prepends a log entry and re-sorts the list. selectedConsumer and selectedLock
 * must be set before a result arrives. Static accessors let helper classes reach private state,
 * and the screen also runs firmware upgrades, app update download and logout cleanup.
 */
package se.evvitor.sttmobile.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.os.PowerManager;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.Vector;

import se.evvitor.sttmobile.R;
import se.evvitor.sttmobile.ble.FirmwareUpgradeActivity;
import se.evvitor.sttmobile.ble.LockChainActivity;
import se.evvitor.sttmobile.ble.data.BleConfigurationValues;
import se.evvitor.sttmobile.data.LockInfo;
import se.evvitor.sttmobile.data.ServiceConsumer;
import se.evvitor.sttmobile.storage.schema.LockInfoTable;
import se.evvitor.sttmobile.visit.Visit;
import se.jalrizo.mobile.commonlock.FirmwareVersion;
import se.jalrizo.mobile.lock.Lock;

import unnamed.ActivityHeaderHelper;
import unnamed.AppIcon;
import unnamed.Dm80ConnectionListener;
import unnamed.LastusedLockUserMessageStorage;
import unnamed.LockInfoStore;
import unnamed.LockUtils;
import unnamed.MessageLog;
import unnamed.NoteInfoStorage;
import unnamed.PersonInfoStore;
import unnamed.RequiredVisitStorage;
import unnamed.SectionHeaderItem;
import unnamed.SectionListItem;
import unnamed.SettingsStorage;
import unnamed.SharedStateHolder;
import unnamed.TabStyle;
import unnamed.VersionInfo;
import unnamed.VisitInfoStorage;
import unnamed.LockHomeClickListener;
import unnamed.SearchToggleListener;
import unnamed.ShowSearchDialogListener;
import unnamed.LockLoadRunnable;
import unnamed.LockStatusCallback;
import unnamed.UnlockResultListener;
import unnamed.ReleaseDialogNegativeListener;
import unnamed.ReleaseDialogPositiveListener;
import unnamed.LowBatteryDialogListener;
import unnamed.BatteryOkDialogListener;
import unnamed.StatusDialogListener;
import unnamed.MiddleButtonListener;
import unnamed.LockFailedDialogListener;
import unnamed.ErrorDialogListener;
import unnamed.WarningDialogListener;
import unnamed.CancelDialogListener;
import unnamed.UpdateDeclineListener;
import unnamed.UpdateAcceptListener;
import unnamed.RemovalDeclineListener;
import unnamed.RemovalAcceptListener;
import unnamed.SuccessDialogListener;
import unnamed.NoBleDialogListener;
import unnamed.LockHomeButtonListener;
import unnamed.LockHomeLockErrorOkListener;
import unnamed.LockHomeLockBusyOkListener;
import unnamed.LockHomeServerErrorOkListener;
import unnamed.UpgradeLockCallback;
import unnamed.LockHomeFirmwareUpgradeProgressRunnable;
import unnamed.LockHomeFirmwareUpgradeCallback;
import unnamed.BluetoothScanReceiver;
import unnamed.FirmwareUpgradeDoneOkListener;
import unnamed.FirmwareUpgradeFailedOkListener;
import unnamed.SaveLastUsedRunnable;
import unnamed.EntranceUnlockClickListener;
import unnamed.LogoutCallbacks;
import unnamed.LogoutThread;
import unnamed.RemoveDataRunnable;
import unnamed.CleanupCallbacks;
import unnamed.LockMenuClickListener;
import unnamed.LockButtonClickListener;
import unnamed.SearchClearClickListener;
import unnamed.SearchTabChangeListener;
import unnamed.SearchTextWatcher;
import unnamed.UpdateDownloadTask;
import unnamed.LogEntryAdapter;
import unnamed.LockHomeConsumerListAdapter;
import unnamed.LastNameComparator;

/**
 * Tab activity whose tabs are locks (index 0), users (index 1) and last locks (index 2), in the
 * order onCreate adds them. onResume refreshes the header only while tab 0 is current, and a lock
 * removal switches to tab 1.
 */
public class LockHomeActivity extends SttMobileTabActivity {
    /**
     * Extra keys of the result returned by LockAdminVisitActivity. onActivityResult reads these
     * keys as string literals with the same values, so renaming a value here also needs the
     * matching literal changed there.
     */
    private static String EXTRA_LOCK_REMOVAL = "lockremoval";
    private static String EXTRA_NO_OPERATION = "nooperation";
    private static String EXTRA_KEY_UPDATE = "key_update";
    /**
     * Tags put on actionButton, mainLockButton and mainUnlockButton to say what a press should act
     * on. onCreate and resetHeader set TAG_SEARCH, and showConsumer, refreshHeader and onResume
     * set TAG_MAIN or TAG_ENTRANCE from the consumer's locks.
     */
    private static final String TAG_ENTRANCE = "enterance";
    private static final String TAG_MAIN = "main";
    private static final String TAG_SEARCH = "search";
    private static int TIMEOUT_LONG = 6400;
    private static int TIMEOUT_SHORT = 6000;
    /**
     * Dialog ids passed to showDialog and matched in onCreateDialog. Each id must be distinct from
     * the other dialog ids, because the switch picks the dialog by id alone; an id with no case
     * makes onCreateDialog return null.
     */
    private static final int DIALOG_BATTERY_ALMOST_LOW = 18;
    /**
     * Menu item ids; onCreateOptionsMenu and onOptionsItemSelected use the literals 5 and 3, which
     * equal these values.
     */
    private static int MENU_SEND_LOG = 5;
    private static int MENU_ABOUT = 3;
    private static final int DIALOG_BATTERY_LOW = 19;
    private static final int DIALOG_OPERATION_FAILED = 20;
    private static final int DIALOG_NO_BLE_WARNING = 21;
    private static final int DIALOG_LOCK_WARNING = 22;
    private static final int DIALOG_UPGRADE_RECOMMENDED = 26;
    private static final int DIALOG_NEW_VERSION = 10;
    private static final int DIALOG_DOWNLOAD_PROGRESS = 4;
    private static final int DIALOG_DOWNLOAD_FAILED = 5;
    private static final int DIALOG_CONFIRM = 7;
    private static final int DIALOG_LOCK_BATTERY_DEAD = 27;
    private static final int DIALOG_NO_BLE = 157;
    private static final int DIALOG_LOCK_ERROR = 158;
    private static final int DIALOG_LOCK_BUSY = 159;
    private static final int DIALOG_SERVER_ERROR = 160;
    private static final int DIALOG_INFO = 2;
    private static final int DIALOG_LOGOUT_PROGRESS = 30;
    /**
     * Values of lockAction. The code compares lockAction against the literals 10 and 11, which
     * equal ACTION_LOCK and ACTION_UNLOCK.
     */
    private static int ACTION_LOCK = 10;
    private static int ACTION_UNLOCK = 11;
    private static final int ACTION_ADMIN = 12;
    /**
     * Request code for FirmwareUpgradeActivity. It must differ from requestCodeLockSelect (1),
     * requestCodeLockChain (235) and requestCodeAdminVisit (254), because onActivityResult tells
     * the callers apart by request code alone.
     */
    private static int REQUEST_FIRMWARE_UPGRADE = 6;
    /**
     * Same value as the "lock_home" literal put into the LockAdminVisitActivity intent by
     * startLockAdminVisit and openLockAdminVisit.
     */
    private static String EXTRA_LOCK_HOME = "lock_home";
    private static String EXTRA_START_SEARCH = "start_search";
    private static String EXTRA_BATTERY_CHANGE = "batterychange";
    /**
     * Log entries shown in the last-locks tab, newest first, because addLogEntry inserts at index
     * 0. It is null until onCreate assigns it, and addLogEntry does nothing while it is null.
     */
    private Vector logEntries;
    private ImageView headerSearchButton;
    private TextView titleTextView;
    private Lock lastLock;
    private Vibrator vibrator;
    /**
     * Lock of the running lock or unlock. lock() and unlock() set it before starting the
     * operation, and a LockChainActivity result replaces it with the lock it returns.
     * handleLockChainResult reads it to ask whether an upgrade is recommended.
     */
    private Lock selectedLock;
    private String statusUnknown;
    public EditText searchEditText;
    private ProgressDialog downloadProgressDialog;
    private ImageView personImage;
    private PowerManager powerManager;
    /**
     * Wake lock held for a lock operation; onPause releases it if held and drops the reference.
     */
    private PowerManager.WakeLock wakeLock;
    private VersionInfo versionInfo;
    private SharedPreferences preferences;
    /**
     * Name of the update package file, set in onCreate from requiredVersion when compareWith
     * returns 1. startUpdateDownload and downloadUpdate append it to the required app URL, so it
     * must be set before either runs.
     */
    private String updateFileName;
    private String updateUrl;
    private String requiredVersion;
    public TextView nameTextView;
    public TabHost tabHost;
    public ImageButton personInfoButton;
    public TextView addressTextView;
    public ImageButton personDetailsButton;
    public ImageButton mainUnlockButton;
    public ImageButton mainLockButton;
    public ImageButton actionButton;
    public ImageButton entranceButton;
    public String selectedAddress;
    public LockInfoStore lockInfoStore;
    public View actionPanel;
    private ListView consumerListView;
    private ImageView headerHomeButton;
    private ListView lockLogListView;
    /**
     * Consumers shown in the users tab. onResume loads them when the list is empty or
     * reloadConsumers is set. The result handlers take out the selected consumer, update it, put
     * it back and re-sort.
     */
    private Vector consumers = new Vector<>();
    public LastusedLockUserMessageStorage lastUsedStorage = new LastusedLockUserMessageStorage();
    /**
     * Set when an admin visit reports a lock removal, so the next onResume reloads the consumer
     * list, then cleared.
     */
    private boolean reloadConsumers = false;
    /**
     * Flat list for the users tab that mixes SectionHeaderItem headers with ServiceConsumer rows.
     * showConsumerList clears and refills this same Vector, because consumerAdapter keeps the
     * reference given on its first creation.
     */
    private Vector consumerListItems = new Vector<>();
    private LockHomeConsumerListAdapter consumerAdapter = null;
    public LogEntryAdapter logAdapter = null;
    /**
     * Default Bluetooth adapter, got at construction; getDefaultAdapter returns null on a device
     * without Bluetooth.
     */
    public BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
    public Vector foundDevices = new Vector<>();
    /**
     * True from onResume until onPause, and set again when a result arrives. handleLockChainResult
     * shows the upgrade-recommended dialog only while it is true.
     */
    public boolean isActive = false;
    private ServiceConsumer selectedConsumer = null;
    /**
     * LockUserInfo entries for locks found nearby; addNearbyLock keeps one entry per lock address.
     */
    private Vector nearbyLocks = new Vector<>();
    /**
     * Battery texts loaded from resources in onCreate. handleLockChainResult classifies
     * batteryText by comparing it with these by equals, so the three resource strings must differ
     * from each other for the battery dialogs and mainLockValue to be chosen correctly.
     */
    private String batteryOk = "";
    private String batteryAlmostLow = "";
    private String batteryLow = "";
    private String waitText = "";
    /**
     * Request code for the lock selection screen; onActivityResult reads the chosen LockUserInfo
     * under it.
     */
    private int requestCodeLockSelect = 1;
    /**
     * 0 until a helper sets it through setLockAction; 10 means lock and 11 means unlock. It picks
     * the operation after a lock is selected, and with 10 addNearbyLock skips legacy locks.
     */
    private int lockAction = 0;
    private boolean isScanning = false;
    public ProgressDialog progressDialog = null;
    /**
     * Request codes for LockChainActivity and LockAdminVisitActivity, matched in onActivityResult.
     */
    private int requestCodeLockChain = 235;
    private int requestCodeAdminVisit = 254;
    /**
     * Set from the "key_update" extra of an admin visit result. While true, each onResume on tab 0
     * reloads the selected consumer's locks and rebuilds the header. Only the next admin visit
     * result changes it.
     */
    private boolean keyUpdated = false;
    private ProgressDialog logoutProgressDialog = null;
    /**
     * Receiver for Bluetooth scan broadcasts, built with this activity so found devices can reach
     * it; getBluetoothReceiver hands it to the code that registers it.
     */
    private final BroadcastReceiver bluetoothReceiver = new BluetoothScanReceiver(this);

    /**
     * Static accessors take the activity as their first argument so classes outside this one can
     * read and write its private fields; each setter returns the value it stored.
     */
    public static int setLockAction(LockHomeActivity activity, int lockAction) {
        activity.lockAction = lockAction;
        return lockAction;
    }

    public static PowerManager.WakeLock setWakeLock(LockHomeActivity activity, PowerManager.WakeLock wakeLock) {
        activity.wakeLock = wakeLock;
        return wakeLock;
    }

    public static Vector setLogEntries(LockHomeActivity activity, Vector vector) {
        activity.logEntries = vector;
        return vector;
    }

    public static ServiceConsumer getSelectedConsumer(LockHomeActivity activity) {
        return activity.selectedConsumer;
    }

    public static ServiceConsumer setSelectedConsumer(LockHomeActivity activity, ServiceConsumer consumer) {
        activity.selectedConsumer = consumer;
        return consumer;
    }

    /**
     * Appends s to LockTestFile.txt in the external storage root, only when that directory is
     * writable. An IOException is swallowed, so a failed write leaves no trace and the caller
     * carries on.
     */
    public static void writeTestFile(LockHomeActivity activity, String s) {
        try {
            File externalStorageDirectory = Environment.getExternalStorageDirectory();
            if (externalStorageDirectory.canWrite()) {
                File file = new File(externalStorageDirectory, "LockTestFile.txt");
                FileOutputStream stream = new FileOutputStream(file, true);
                OutputStreamWriter writer = new OutputStreamWriter(stream);
                writer.write(s);
                writer.close();
            }
        } catch (IOException e) {}
    }

    /**
     * Handles a device address from a Bluetooth scan. Only addresses with the two prefixes are
     * looked up in the lock table. Each matching LockInfo row is added to its owner's locks and to
     * nearbyLocks, and rows whose owner lookup fails or returns null are logged and skipped.
     * Example: two rows share one address, both owners get the lock, but addNearbyLock keeps only
     * the first entry for that address.
     */
    public static void onDeviceFound(LockHomeActivity activity, String s, Context context) {
        // Only Bluetooth addresses with these vendor prefixes belong to locks
        if (s.startsWith("00:02:5B") || s.startsWith("18:E2:88")) {
            MessageLog.log("Found lock: " + s);
            Vector vector;
            try {
                MessageLog.log("Trying to find lock in db");
                // A failed lookup sets vector to null, so the loop below is skipped and nothing is
                // added.
                vector = LockInfoStore.readLockInfoListSafely(new LockInfoStore(context).queryLockInfoByAddress(s));
            } catch (Exception e) {
                MessageLog.log("Error while trying to retrieve lock: " + e.getMessage());
                MessageLog.log("Stacktrace: " + e.getStackTrace());
                vector = null;
            }
            if (vector != null) {
                for (int i = 0; i < vector.size(); i++) {
                    ServiceConsumer person;
                    try {
                        person = ((LockInfo) vector.elementAt(i)).getPerson(context);
                    } catch (Exception e) {
                        MessageLog.log("Error while trying to retrieve Consumer for Lock: " + e.getMessage());
                        MessageLog.log("Stacktrace: " + e.getStackTrace());
                        person = null;
                    }
                    if (person != null) {
                        person.addLock((LockInfo) vector.elementAt(i));
                        activity.addNearbyLock(person, (LockInfo) vector.elementAt(i));
                    } else {
                        MessageLog.log("No consumer for this lock found");
                    }
                }
            }
        }
    }

    /**
     * Opens an admin visit for one consumer and lock. It builds a Visit holding a new
     * ServiceConsumer that copies address, city, names, serverId and ssn from info, stores it as
     * the app's currentVisit and starts LockAdminVisitActivity under requestCodeAdminVisit. When
     * the lock's description equals the station_lock_name string, info.lockInfo is set to null on
     * the caller's object, and the visit gets no lock list.
     */
    public static void startLockAdminVisit(LockHomeActivity activity, LockUserInfo info) {
        if (info.lockInfo != null && info.lockInfo.description.equals(activity.getString(R.string.station_lock_name))) {
            info.lockInfo = null;
        }
        Visit visit = new Visit();
        visit.consumer = new ServiceConsumer();
        visit.consumer.address = info.consumer.address;
        visit.consumer.city = info.consumer.city;
        visit.consumer.firstName = info.consumer.firstName;
        visit.consumer.lastName = info.consumer.lastName;
        visit.consumer.serverId = info.consumer.serverId;
        visit.consumer.ssn = info.consumer.ssn;
        try {
            if (info.lockInfo != null) {
                Vector vector = new Vector<>();
                vector.add(info.lockInfo);
                visit.consumer.locks = vector;
            }
            activity.getApp().currentVisit = visit;
            Intent intent = new Intent(activity, LockAdminVisitActivity.class);
            intent.putExtra("lock_home", true);
            activity.startActivityForResult(intent, activity.requestCodeAdminVisit);
        } catch (Exception e) {
            MessageLog.log("ConsumerActionActivity:openLockAdminVisit:" + e.getMessage() + "\n\r" + e.getStackTrace());
        }
    }

    /**
     * Static wrappers that let other classes run the private unlockLockInfo, showConsumer, lock,
     * addLogEntry, unlock and resetHeader.
     */
    public static void requestUnlockLockInfo(LockHomeActivity activity, LockInfo info) {
        activity.unlockLockInfo(info);
    }

    public static void requestShowConsumer(LockHomeActivity activity, ServiceConsumer consumer, String s, boolean z) {
        activity.showConsumer(consumer, s, z);
    }

    public static void requestLock(LockHomeActivity activity, Lock lock) {
        activity.lock(lock);
    }

    public static int getLockAction(LockHomeActivity activity) {
        return activity.lockAction;
    }

    public static void requestAddLogEntry(LockHomeActivity activity, ServiceConsumer consumer) {
        activity.addLogEntry(consumer);
    }

    public static void requestUnlock(LockHomeActivity activity, Lock lock) {
        activity.unlock(lock);
    }

    public static int getRequestCodeLockSelect(LockHomeActivity activity) {
        return activity.requestCodeLockSelect;
    }

    public static Lock setSelectedLock(LockHomeActivity activity, Lock lock) {
        activity.selectedLock = lock;
        return lock;
    }

    public static void requestResetHeader(LockHomeActivity activity) {
        activity.resetHeader();
    }

    /**
     * Starts a firmware upgrade. Device type 3 goes to FirmwareUpgradeActivity under
     * REQUEST_FIRMWARE_UPGRADE, and onActivityResult shows the outcome. Any other type is upgraded
     * in place: a progress dialog is shown on the UI thread, and LockHomeFirmwareUpgradeCallback
     * receives that dialog plus a second progress dialog and an alert dialog to report the result.
     */
    public static void startFirmwareUpgrade(LockHomeActivity activity, Lock lock) {
        if (lock.getDeviceType() == 3) {
            Intent intent = new Intent(activity, FirmwareUpgradeActivity.class);
            intent.putExtra(LockUtils.lockAddressKey, lock.lockAddress);
            intent.putExtra("Lock", lock);
            activity.startActivityForResult(intent, REQUEST_FIRMWARE_UPGRADE);
        } else {
            ProgressDialog dialog = new ProgressDialog(activity);
            AlertDialog dialog1 = new AlertDialog.Builder(activity).create();
            ProgressDialog dialog2 = new ProgressDialog(activity);
            activity.runOnUiThread(new LockHomeFirmwareUpgradeProgressRunnable(activity, dialog));
            lock.upgradeToRecommendedFirmware(activity.getApp(), SharedStateHolder.getShared(), new LockHomeFirmwareUpgradeCallback(activity, lock, dialog, dialog2, dialog1));
        }
    }

    public static ImageView getPersonImage(LockHomeActivity activity) {
        return activity.personImage;
    }

    public static Vector getConsumers(LockHomeActivity activity) {
        return activity.consumers;
    }

    public static Vector getLogEntries(LockHomeActivity activity) {
        return activity.logEntries;
    }

    public static Vibrator getVibrator(LockHomeActivity activity) {
        return activity.vibrator;
    }

    /**
     * Returns false for any activity passed in.
     */
    public static boolean isTestMode(LockHomeActivity activity) {
        return false;
    }

    public static String getBatteryOkText(LockHomeActivity activity) {
        return activity.batteryOk;
    }

    public static String getBatteryLowText(LockHomeActivity activity) {
        return activity.batteryLow;
    }

    public static String getBatteryAlmostLowText(LockHomeActivity activity) {
        return activity.batteryAlmostLow;
    }

    public static Lock getSelectedLock(LockHomeActivity activity) {
        return activity.selectedLock;
    }

    /**
     * Builds the download URL by plain concatenation, so a base of "…/apps/" and a file name
     * "app-2.apk" give "…/apps/app-2.apk"; the base must bring its own trailing separator.
     * String.concat throws NullPointerException when updateFileName is null.
     */
    public static void startUpdateDownload(LockHomeActivity activity) {
        String s = activity.getApp().settings.requiredAppUrl.concat(activity.updateFileName);
        new UpdateDownloadTask(activity, (byte) 0).execute(new String[]{s});
    }

    public static PowerManager.WakeLock getWakeLock(LockHomeActivity activity) {
        return activity.wakeLock;
    }

    public static PowerManager getPowerManager(LockHomeActivity activity) {
        return activity.powerManager;
    }

    public static BroadcastReceiver getBluetoothReceiver(LockHomeActivity activity) {
        return activity.bluetoothReceiver;
    }

    public static Vector getNearbyLocks(LockHomeActivity activity) {
        return activity.nearbyLocks;
    }

    public static String getWaitText(LockHomeActivity activity) {
        return activity.waitText;
    }

    /**
     * Logs the user out and removes local data. The app logout starts first with LogoutCallbacks,
     * then loggingOut is set and the online connect is cancelled. Lock info, persons, visits and
     * notes are then deleted on the calling thread. Any exception stops the remaining steps and is
     * only logged, so logoutTime, the reminder and the session settings may be left as they were.
     */
    public static void performLogout(LockHomeActivity activity) {
        activity.getApp().logout(new LogoutCallbacks(activity));
        activity.getApp().loggingOut = true;
        activity.getApp().cancelConnectOnline();
        try {
            LockInfoStore lockStore = new LockInfoStore(activity);
            lockStore.deleteUnprotectedLockInfo();
            PersonInfoStore personInfoStore = new PersonInfoStore(activity);
            personInfoStore.deleteAllExceptProtected();
            VisitInfoStorage visitInfoStorage = new VisitInfoStorage(activity);
            // Cutoff for old data: now minus timeToStoreFinishedVisits times 1000 ms, so the
            // setting is in seconds. For example, 86400 gives a cutoff one day back; visits,
            // deleted persons and notes older than that are removed.
            Date date = new Date(System.currentTimeMillis() - activity.getApp().settings.timeToStoreFinishedVisits * 1000);
            lockStore.deleteUnprotectedLockInfo();
            personInfoStore.deleteAllExceptProtected();
            visitInfoStorage.deleteFinishedVisits();
            visitInfoStorage.deleteOldVisits(date);
            visitInfoStorage.deleteFinishedVisits();
            personInfoStore.deleteExpiredDeleted(date);
            new NoteInfoStorage(activity).deleteOlderThan(date);
            MessageLog.log("Removing data ended");
            lockStore.openDatabase();
            SharedPreferences.Editor editor = activity.preferences.edit();
            // Stores the logout moment in milliseconds under "logoutTime"; commit writes it at
            // once instead of in the background.
            editor.putLong("logoutTime", Calendar.getInstance().getTimeInMillis());
            editor.commit();
            RequiredVisitStorage.clearAllStored();
            activity.getApp().visitController.stopReminder();
            activity.getApp().getConnectionState().getAlarms().clear();
            SettingsStorage.getInstance().clearSessionSettings();
        } catch (Exception e) {
            MessageLog.log("Removing data failed: " + e);
        }
    }

    public static ProgressDialog getLogoutProgressDialog(LockHomeActivity activity) {
        return activity.logoutProgressDialog;
    }

    public static SharedPreferences getPreferences(LockHomeActivity activity) {
        return activity.preferences;
    }

    public static String getUpdateFileName(LockHomeActivity activity) {
        return activity.updateFileName;
    }

    public static ProgressDialog getDownloadProgressDialog(LockHomeActivity activity) {
        return activity.downloadProgressDialog;
    }

    /**
     * Wires the screen. setupScreen must run before any findViewById, since it installs the
     * lock_home layout. The three buttons start with TAG_SEARCH, so nothing is tied to a consumer
     * yet. Tabs are added in the fixed order that onResume and onActivityResult rely on. The log
     * adapter is bound to the empty logEntries before LockLoadRunnable starts on its own thread.
     */
    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        ActivityHeaderHelper.setupScreen(R.layout.lock_home, this, getApp());
        lockInfoStore = new LockInfoStore(getApplicationContext());
        // "power" and "vibrator" are the Context service names for PowerManager and Vibrator.
        powerManager = (PowerManager) getSystemService("power");
        tabHost = getTabHost();
        preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        headerHomeButton = (ImageView) findViewById(R.id.header_home_button);
        headerHomeButton.setVisibility(View.VISIBLE);
        headerSearchButton = (ImageView) findViewById(R.id.header_search_button);
        headerSearchButton.setVisibility(View.VISIBLE);
        consumerListView = (ListView) findViewById(R.id.lockhome_consumer_list);
        consumerListView.setTextFilterEnabled(true);
        vibrator = (Vibrator) getSystemService("vibrator");
        lockLogListView = (ListView) findViewById(R.id.lockhome_log_list);
        lockLogListView.setTextFilterEnabled(true);
        searchEditText = (EditText) findViewById(R.id.lockhome_search_text);
        nameTextView = (TextView) findViewById(R.id.lockhome_name_text);
        personInfoButton = (ImageButton) findViewById(R.id.lockhome_person_info_button);
        addressTextView = (TextView) findViewById(R.id.lockhome_address_text);
        personDetailsButton = (ImageButton) findViewById(R.id.lockhome_person_details_button);
        mainLockButton = (ImageButton) findViewById(R.id.lockhome_lock_button);
        mainUnlockButton = (ImageButton) findViewById(R.id.lockhome_unlock_button);
        actionButton = (ImageButton) findViewById(R.id.action_button);
        actionButton.setTag(TAG_SEARCH);
        mainUnlockButton.setTag(TAG_SEARCH);
        mainLockButton.setTag(TAG_SEARCH);
        actionPanel = findViewById(R.id.lockhome_action_panel);
        personImage = (ImageView) findViewById(R.id.lockhome_person_image);
        batteryOk = getString(R.string.battery_ok);
        batteryAlmostLow = getString(R.string.battery_almost_low);
        batteryLow = getString(R.string.battery_low);
        getString(R.string.battery_unknown);
        waitText = getString(R.string.lockhome_wait_text);
        versionInfo = new VersionInfo(this);
        mainLockButton.setOnClickListener(new LockHomeClickListener(this));
        mainUnlockButton.setOnClickListener(new MiddleButtonListener(this));
        actionButton.setOnClickListener(new LockHomeButtonListener(this));
        entranceButton = (ImageButton) findViewById(R.id.lockhome_entrance_button);
        entranceButton.setOnClickListener(new EntranceUnlockClickListener(this));
        personInfoButton.setOnClickListener(new LockMenuClickListener(this));
        personDetailsButton.setOnClickListener(new LockButtonClickListener(this));
        personImage.setOnClickListener(new SearchClearClickListener(this));
        tabHost.addTab(tabHost.newTabSpec("locks").setIndicator(getText(R.string.tab_locks)).setContent(R.id.lockhome_locks_tab));
        tabHost.addTab(tabHost.newTabSpec("users").setIndicator(getText(R.string.tab_users)).setContent(R.id.lockhome_consumer_list));
        tabHost.addTab(tabHost.newTabSpec("lastlock").setIndicator(getText(R.string.tab_last_locks)).setContent(R.id.lockhome_log_list));
        tabHost.setCurrentTab(0);
        tabHost.setOnTabChangedListener(new SearchTabChangeListener(this));
        searchEditText.addTextChangedListener(new SearchTextWatcher(this));
        headerHomeButton.setOnClickListener(new SearchToggleListener(this));
        headerSearchButton.setOnClickListener(new ShowSearchDialogListener(this));
        // The update prompt needs an upgrade action, a non-null required version and a compareWith
        // result of exactly 1. Any other result shows nothing, and updateFileName stays null.
        if (getApp().isUpgradeAction() && getApp().settings.requiredAppVersion != null) {
            requiredVersion = getApp().settings.requiredAppVersion;
            if (versionInfo.compareWith(requiredVersion) == 1) {
                updateFileName = VersionInfo.getApkFileName(requiredVersion);
                showDialog(DIALOG_NEW_VERSION);
            }
        }
        logEntries = new Vector<>();
        logAdapter = new LogEntryAdapter(this, getApplicationContext(), R.layout.log_list_item, logEntries);
        lockLogListView.setAdapter(logAdapter);
        new Thread(new LockLoadRunnable(this)).start();
        TabStyle.scaleTabHeights(getTabWidget());
    }

    /**
     * Marks the screen inactive and releases the wake lock if it is held. When release throws, the
     * exception is logged and the field keeps its old value, so the next onPause tries again.
     */
    @Override
    protected void onPause() {
        super.onPause();
        isActive = false;
        if (wakeLock != null) {
            MessageLog.log("LockHomeActivity: MSG_RELEASE_WAKE_LOCK");
            try {
                if (wakeLock.isHeld()) {
                    wakeLock.release();
                }
                wakeLock = null;
            } catch (Exception e) {
                MessageLog.log("exception: " + e);
            }
        }
    }

    /**
     * Loads consumers on the first resume or whenever the list is empty. Users with secondary
     * access see every stored person; others see only persons that own a lock row. The list is
     * sorted and shown, and an empty result still clears the users tab. A reload requested through
     * reloadConsumers runs the same steps and then clears the flag.
     */
    @Override
    protected void onResume() {
        super.onResume();
        isActive = true;
        if (consumers == null || consumers.size() == 0) {
            MessageLog.log("accessrights:" + getApp().settings.accessRights);
            if (getApp().hasSecondaryAccess()) {
                consumers = loadServiceConsumers();
            } else {
                consumers = loadServiceConsumersWithLocks();
            }
            if (consumers != null && consumers.size() > 0) {
                Collections.sort(consumers, new LastNameComparator(this, (byte) 0));
            }
            showConsumerList(consumers);
        }
        if (consumers != null && consumers.size() != 0 && reloadConsumers) {
            if (getApp().hasSecondaryAccess()) {
                consumers = loadServiceConsumers();
            } else {
                consumers = loadServiceConsumersWithLocks();
            }
            if (consumers != null && consumers.size() > 0) {
                Collections.sort(consumers, new LastNameComparator(this, (byte) 0));
            }
            showConsumerList(consumers);
            reloadConsumers = false;
        }
        // After an admin visit reported a key update, the header is rebuilt from the consumer's
        // freshly read locks on tab 0. With no selected consumer, only the name, address and
        // person buttons are shown again.
        if (tabHost.getCurrentTab() == 0 && keyUpdated) {
            if (selectedConsumer != null) {
                Cursor cursor = lockInfoStore.queryLockInfoByServerPersonId(selectedConsumer.serverId);
                if (cursor != null) {
                    selectedConsumer.locks = LockInfoStore.readLockInfoListSafely(cursor);
                    if (cursor != null) {
                        cursor.close();
                    }
                }
                boolean hasEntrance = hasEntranceLock(selectedConsumer);
                boolean hasMain = hasMainLock(selectedConsumer);
                if (hasEntrance && hasMain) {
                    entranceButton.setVisibility(View.VISIBLE);
                    mainLockButton.setVisibility(View.VISIBLE);
                    mainUnlockButton.setVisibility(View.VISIBLE);
                    actionButton.setVisibility(View.INVISIBLE);
                    mainUnlockButton.setTag(TAG_MAIN);
                    mainLockButton.setTag(TAG_MAIN);
                    actionPanel.setVisibility(View.VISIBLE);
                } else if (hasEntrance) {
                    mainLockButton.setVisibility(View.INVISIBLE);
                    mainUnlockButton.setVisibility(View.INVISIBLE);
                    actionButton.setVisibility(View.VISIBLE);
                    actionButton.setTag(TAG_ENTRANCE);
                    actionButton.setBackgroundResource(R.drawable.lock_on_btn);
                    entranceButton.setVisibility(View.INVISIBLE);
                    actionPanel.setVisibility(View.VISIBLE);
                } else if (hasMain) {
                    mainLockButton.setVisibility(View.VISIBLE);
                    mainLockButton.setTag(TAG_MAIN);
                    mainUnlockButton.setVisibility(View.INVISIBLE);
                    actionButton.setVisibility(View.VISIBLE);
                    actionButton.setTag(TAG_MAIN);
                    actionButton.setBackgroundResource(R.drawable.lock_main_btn);
                    entranceButton.setVisibility(View.INVISIBLE);
                    actionPanel.setVisibility(View.VISIBLE);
                }
                nameTextView.setText(selectedConsumer.getName());
                addressTextView.setText(selectedConsumer.address);
            }
            nameTextView.setVisibility(View.VISIBLE);
            personInfoButton.setVisibility(View.VISIBLE);
            addressTextView.setVisibility(View.VISIBLE);
            personDetailsButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Turns a sorted consumer list into the sectioned users list. A header is inserted before the
     * first consumer and before each consumer whose last name starts with a different char than
     * the one before. The consumer that closes a section is marked lastItemInSection. Example:
     * Andersson, Bengtsson, Berg gives [A, Andersson(last), B, Bengtsson, Berg]. The compare is
     * case-sensitive, so "anders" and "Andersson" land in separate sections.
     */
    public final void showConsumerList(Vector vector) {
        consumerListItems.clear();
        if (vector != null && vector.size() != 0) {
            int i = 0;
            // The space is the "no section yet" marker, so the first consumer always gets a
            // header. A last name that starts with a space resets the marker, and the next
            // consumer gets a header again.
            char previousLetter = ' ';
            // Insert a section header before each new initial letter of the last name
            while (i < vector.size()) {
                ServiceConsumer consumer = (ServiceConsumer) vector.get(i);
                if (consumer != null) {
                    consumer.setLastItemInSection(false);
                }
                // Every consumer needs a non-null, non-empty lastName, because its first char
                // picks the section; an empty one throws from charAt.
                char letter = consumer.lastName.charAt(0);
                if (' ' != previousLetter) {
                    if (previousLetter != letter) {
                        SectionHeaderItem header = new SectionHeaderItem();
                        header.sectionLetter = letter;
                        SectionListItem lastItem = (SectionListItem) consumerListItems.lastElement();
                        if (lastItem != null && lastItem instanceof ServiceConsumer) {
                            ((ServiceConsumer) lastItem).setLastItemInSection(true);
                        }
                        consumerListItems.add(header);
                    }
                } else {
                    SectionHeaderItem header = new SectionHeaderItem();
                    header.sectionLetter = letter;
                    consumerListItems.add(header);
                }
                consumerListItems.add(consumer);
                i++;
                previousLetter = letter;
            }
        }
        // The adapter is created once over consumerListItems. Later calls only notify it, which
        // works because the same Vector was refilled in place.
        if (consumerAdapter == null) {
            consumerAdapter = new LockHomeConsumerListAdapter(this, getApplicationContext(), R.layout.consumer_list_item, consumerListItems);
            consumerListView.setAdapter(consumerAdapter);
        } else {
            consumerAdapter.notifyDataSetChanged();
        }
    }

    /**
     * True once any lock for which isLegacyDevice is true has a non-empty key; null or empty lock
     * lists give false. hasMainLock is the same test for locks where isLegacyDevice is false. A
     * lock without a key makes neither true.
     */
    public static boolean hasEntranceLock(ServiceConsumer consumer) {
        boolean z = false;
        if (consumer.locks != null) {
            for (int i = 0; i < consumer.locks.size(); i++) {
                if (Dm80ConnectionListener.isLegacyDevice((LockInfo) consumer.locks.get(i)) && !TextUtils.isEmpty(((LockInfo) consumer.locks.get(i)).key)) {
                    return true;
                }
            }
            return z;
        }
        return z;
    }

    public static boolean hasMainLock(ServiceConsumer consumer) {
        boolean z = false;
        if (consumer.locks != null) {
            for (int i = 0; i < consumer.locks.size(); i++) {
                if (!Dm80ConnectionListener.isLegacyDevice((LockInfo) consumer.locks.get(i))
                        && !TextUtils.isEmpty(((LockInfo) consumer.locks.get(i)).key)) {
                    return true;
                }
            }
            return z;
        }
        return z;
    }

    /**
     * Wraps every lock of the consumer for which isLegacyDevice is true in a LockUserInfo. Unlike
     * hasEntranceLock, it does not check the key, so keyless locks are included. getMainLocks does
     * the same for the other locks.
     */
    public static Vector getEntranceLocks(ServiceConsumer consumer) {
        Vector vector = new Vector<>();
        if (consumer.locks != null) {
            for (int i = 0; i < consumer.locks.size(); i++) {
                LockInfo info = (LockInfo) consumer.locks.get(i);
                if (Dm80ConnectionListener.isLegacyDevice((LockInfo) consumer.locks.get(i))) {
                    vector.add(new LockUserInfo(consumer, info));
                }
            }
        }
        return vector;
    }

    public static Vector getMainLocks(ServiceConsumer consumer) {
        Vector vector = new Vector<>();
        if (consumer.locks != null) {
            for (int i = 0; i < consumer.locks.size(); i++) {
                LockInfo info = (LockInfo) consumer.locks.get(i);
                if (!Dm80ConnectionListener.isLegacyDevice((LockInfo) consumer.locks.get(i))) {
                    vector.add(new LockUserInfo(consumer, info));
                }
            }
        }
        return vector;
    }

    /**
     * Locks the given lock for the selected consumer, so selectedConsumer must be non-null. The
     * header is refreshed first; showConsumer only checks whether its text is empty, so batteryLow
     * just keeps the name visible. Device type 3 needs BLE and goes through LockChainActivity with
     * operation 2, whose result reaches handleLockChainResult. Other types lock directly behind a
     * progress dialog that LockStatusCallback receives.
     */
    private void lock(Lock lock) {
        showConsumer(selectedConsumer, batteryLow, false);
        selectedConsumer.lockType = 0;
        selectedLock = lock;
        if (lock.getDeviceType() == 3) {
            if (!getPackageManager().hasSystemFeature("android.hardware.bluetooth_le")) {
                showDialog(DIALOG_NO_BLE);
            } else {
                Intent intent = new Intent(this, LockChainActivity.class);
                intent.putExtra(LockUtils.lockAddressKey, lock.lockAddress);
                intent.putExtra("Lock", lock);
                intent.putExtra(LockChainActivity.EXTRA_OPERATION, 2);
                startActivityForResult(intent, requestCodeLockChain);
            }
        } else {
            ProgressDialog dialog = ProgressDialog.show(this, "", getText(R.string.visit_view_lock_dialog_message), true);
            lock.lock(getApp().getUser().name, getApp().createUserSession(), getApp().isNetworkConnected(), getApp(), new LockStatusCallback(this, dialog));
        }
    }

    /**
     * Unlock counterpart of lock(). Device type 3 and AceGate locks need BLE and run through
     * LockChainActivity with operation 1. All others unlock directly behind a progress dialog
     * handed to UnlockResultListener. Without the bluetooth_le feature, the BLE path stops at
     * DIALOG_NO_BLE.
     */
    private void unlock(Lock lock) {
        selectedConsumer.lockType = 0;
        selectedLock = lock;
        showConsumer(selectedConsumer, batteryLow, false);
        if (lock.getDeviceType() != 3 && !lock.isAceGate()) {
            ProgressDialog dialog = ProgressDialog.show(this, "", getText(R.string.unlocking), true);
            lock.unlock(getApp().getUser().name, getApp().createUserSession(), getApp().isNetworkConnected(), getApp(), new UnlockResultListener(this, dialog));
        } else if (!getPackageManager().hasSystemFeature("android.hardware.bluetooth_le")) {
            showDialog(DIALOG_NO_BLE);
        } else {
            MessageLog.log(lock.lockAddress);
            Intent intent = new Intent(this, LockChainActivity.class);
            intent.putExtra(LockUtils.lockAddressKey, lock.lockAddress);
            intent.putExtra(LockChainActivity.EXTRA_OPERATION, 1);
            intent.putExtra("Lock", lock);
            startActivityForResult(intent, requestCodeLockChain);
        }
    }

    /**
     * Builds the dialog for an id from showDialog. Android calls this once per id and reuses the
     * dialog afterwards, so downloadProgressDialog and logoutProgressDialog are assigned only on
     * the first show. Most alerts are not cancelable, so the user must press their button. Battery
     * low and battery dead share one message but have different listeners, and so do the two
     * no-BLE dialogs.
     */
    @Override
    protected Dialog onCreateDialog(int i) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        Dialog dialog;
        switch (i) {
            case DIALOG_INFO:
                {
                    builder.setMessage(getText(R.string.lockhome_info_message)).setCancelable(false)
                            .setPositiveButton(getText(R.string.button_label_OK), new CancelDialogListener(this));
                    dialog = builder.create();
                    dialog.setCanceledOnTouchOutside(false);
                    break;
                }
            case DIALOG_DOWNLOAD_PROGRESS:
                downloadProgressDialog = new ProgressDialog(this);
                downloadProgressDialog.setMessage(getText(R.string.mDownloadMessage));
                downloadProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                downloadProgressDialog.setCancelable(false);
                downloadProgressDialog.setCanceledOnTouchOutside(false);
                downloadProgressDialog.show();
                dialog = downloadProgressDialog;
                break;
            case DIALOG_DOWNLOAD_FAILED:
                {
                    builder.setMessage(getText(R.string.unableappComplete)).setCancelable(false)
                            .setPositiveButton(getText(R.string.button_label_OK), new WarningDialogListener(this));
                    dialog = builder.create();
                    dialog.setCanceledOnTouchOutside(false);
                    break;
                }
            case DIALOG_CONFIRM:
                {
                    builder.setTitle(getText(R.string.label_remove_data)).setMessage(getText(R.string.lockhome_remove_confirm_message)).setCancelable(false)
                            .setPositiveButton(getText(R.string.yesNo_yes), new RemovalAcceptListener(this))
                            .setNegativeButton(getText(R.string.yesNo_no), new RemovalDeclineListener(this));
                    dialog = builder.create();
                    dialog.setCanceledOnTouchOutside(false);
                    break;
                }
            case DIALOG_NEW_VERSION:
                {
                    builder.setMessage(getText(R.string.mApplicationUpdateMsg)).setCancelable(false)
                            .setPositiveButton(getText(R.string.yesNo_yes), new UpdateAcceptListener(this))
                            .setNegativeButton(getText(R.string.yesNo_no), new UpdateDeclineListener(this));
                    dialog = builder.create();
                    dialog.setCanceledOnTouchOutside(false);
                    break;
                }
            case DIALOG_BATTERY_ALMOST_LOW:
                {
                    builder.setIcon(android.R.drawable.stat_sys_warning).setTitle(getText(R.string.error))
                            .setMessage(getText(R.string.str_lock_battery_warning)).setCancelable(false)
                            .setPositiveButton(getText(R.string.button_label_OK), new LowBatteryDialogListener(this));
                    dialog = builder.create();
                    break;
                }
            case DIALOG_BATTERY_LOW:
                {
                    builder.setIcon(android.R.drawable.stat_sys_warning).setTitle(getText(R.string.error))
                            .setMessage(getText(R.string.str_lock_battery_error)).setCancelable(false)
                            .setPositiveButton(getText(R.string.button_label_OK), new BatteryOkDialogListener(this));
                    dialog = builder.create();
                    break;
                }
            case DIALOG_OPERATION_FAILED:
                {
                    builder.setIcon(android.R.drawable.stat_sys_warning).setTitle(getText(R.string.error))
                            .setMessage(getText(R.string.lockhome_operation_failed)).setCancelable(false)
                            .setPositiveButton(getText(R.string.button_label_OK), new StatusDialogListener(this));
                    dialog = builder.create();
                    break;
                }
            case DIALOG_NO_BLE_WARNING:
                {
                    builder.setIcon(android.R.drawable.stat_sys_warning).setTitle(getText(R.string.no_ble_title))
                            .setMessage(getText(R.string.getbleadaptor)).setCancelable(false)
                            .setPositiveButton(getText(R.string.button_label_OK), new LockFailedDialogListener(this));
                    dialog = builder.create();
                    break;
                }
            case DIALOG_LOCK_WARNING:
                {
                    builder.setIcon(android.R.drawable.stat_sys_warning).setTitle(getText(R.string.error))
                            .setMessage(getText(R.string.lockhome_lock_warning)).setCancelable(false)
                            .setPositiveButton(getText(R.string.button_label_OK), new ErrorDialogListener(this));
                    dialog = builder.create();
                    break;
                }
            case DIALOG_UPGRADE_RECOMMENDED:
                {
                    builder.setMessage(getText(R.string.upgrade_recommended_dialog_msg)).setCancelable(false)
                            .setPositiveButton(getText(R.string.yesNo_yes), new ReleaseDialogPositiveListener(this))
                            .setNegativeButton(getText(R.string.yesNo_no), new ReleaseDialogNegativeListener(this));
                    dialog = builder.create();
                    break;
                }
            case DIALOG_LOCK_BATTERY_DEAD:
                {
                    builder.setIcon(android.R.drawable.stat_sys_warning).setTitle(getText(R.string.error))
                            .setMessage(getText(R.string.str_lock_battery_error)).setCancelable(false)
                            .setPositiveButton(getText(R.string.button_label_OK), new SuccessDialogListener(this));
                    dialog = builder.create();
                    break;
                }
            case DIALOG_LOGOUT_PROGRESS:
                logoutProgressDialog = new ProgressDialog(this);
                logoutProgressDialog.setTitle("");
                logoutProgressDialog.setMessage(getText(R.string.logging_out));
                logoutProgressDialog.setCanceledOnTouchOutside(false);
                logoutProgressDialog.setCancelable(false);
                dialog = logoutProgressDialog;
                break;
            case DIALOG_NO_BLE:
                {
                    builder.setIcon(android.R.drawable.stat_sys_warning).setTitle(getText(R.string.no_ble_title))
                            .setMessage(getText(R.string.getbleadaptor)).setCancelable(false)
                            .setPositiveButton(getText(R.string.button_label_OK), new NoBleDialogListener(this));
                    dialog = builder.create();
                    break;
                }
            case DIALOG_LOCK_ERROR:
                {
                    builder.setIcon(android.R.drawable.stat_sys_warning).setTitle(getText(R.string.error))
                            .setMessage(getText(R.string.str_lock_error)).setCancelable(false)
                            .setPositiveButton(getText(R.string.button_label_OK), new LockHomeLockErrorOkListener(this));
                    dialog = builder.create();
                    break;
                }
            case DIALOG_LOCK_BUSY:
                {
                    builder.setIcon(android.R.drawable.stat_sys_warning).setTitle(getText(R.string.error))
                            .setMessage(getText(R.string.lock_busy)).setCancelable(false)
                            .setPositiveButton(getText(R.string.button_label_OK), new LockHomeLockBusyOkListener(this));
                    dialog = builder.create();
                    break;
                }
            case DIALOG_SERVER_ERROR:
                {
                    builder.setIcon(android.R.drawable.stat_sys_warning).setTitle(getText(R.string.error))
                            .setMessage(getText(R.string.str_lock_error_status_11)).setCancelable(false)
                            .setPositiveButton(getText(R.string.button_label_OK), new LockHomeServerErrorOkListener(this));
                    dialog = builder.create();
                    break;
                }
            default:
                dialog = null;
                break;
        }
        return dialog;
    }

    /**
     * Reads every stored person through one cursor, which is closed in finally. Any exception is
     * logged and an empty Vector is returned, so onResume shows an empty list instead of failing.
     */
    private Vector loadServiceConsumers() {
        Vector vector = new Vector<>();
        PersonInfoStore personInfoStore = new PersonInfoStore(this);
        Cursor cursor = null;
        try {
            cursor = personInfoStore.queryAllOrderedByName();
            MessageLog.log("Found " + cursor.getCount() + " persons");
            vector = PersonInfoStore.consumersFromCursor(cursor);
        } catch (Exception e) {
            MessageLog.log("loadServiceConsumers:" + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return vector;
    }

    /**
     * Builds the consumer list from the lock table: for each lock row, the owner is looked up by
     * server person id and added unless contains already finds them. That dedup relies on
     * ServiceConsumer equality; for example, three rows owned by two persons give two consumers
     * when equals matches them. An exception partway keeps the consumers added so far.
     */
    private Vector loadServiceConsumersWithLocks() {
        Vector vector = new Vector<>();
        LockInfoStore lockStore = new LockInfoStore(this);
        PersonInfoStore personInfoStore = new PersonInfoStore(this);
        Cursor cursor = lockStore.queryAllLockInfo();
        try {
            MessageLog.log("Found " + cursor.getCount() + " locks");
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                do {
                    Cursor personCursor = personInfoStore.findByServerId(LockInfoStore.getColumnString(cursor, LockInfoTable.SERVER_PERSON_ID));
                    ServiceConsumer consumer = PersonInfoStore.consumerFromCursor(personCursor);
                    personCursor.close();
                    if (!vector.contains(consumer)) {
                        vector.add(consumer);
                    }
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            MessageLog.log("loadServiceConsumersWithLocks:" + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return vector;
    }

    /**
     * Device type 9 takes the unlock() path, which picks BLE or direct unlock itself. Other types
     * unlock directly with the connected flag forced to true, and the progress dialog and lock are
     * handed to UpgradeLockCallback.
     */
    private void unlockLockInfo(LockInfo info) {
        if (info.deviceType == 9) {
            unlock(new Lock(info));
        } else {
            ProgressDialog dialog = ProgressDialog.show(this, "", getText(R.string.unlocking), true);
            Lock lock = new Lock(info);
            lock.unlock(getApp().getUser().name, getApp().createUserSession(), true, getApp(), new UpgradeLockCallback(this, dialog, lock));
        }
    }

    /**
     * Instance form of startFirmwareUpgrade, with the same split between FirmwareUpgradeActivity
     * for device type 3 and the in-place upgrade for the others.
     */
    private void upgradeFirmware(Lock lock) {
        if (lock.getDeviceType() == 3) {
            Intent intent = new Intent(this, FirmwareUpgradeActivity.class);
            intent.putExtra(LockUtils.lockAddressKey, lock.lockAddress);
            intent.putExtra("Lock", lock);
            startActivityForResult(intent, REQUEST_FIRMWARE_UPGRADE);
        } else {
            ProgressDialog dialog = new ProgressDialog(this);
            AlertDialog dialog1 = new AlertDialog.Builder(this).create();
            ProgressDialog dialog2 = new ProgressDialog(this);
            runOnUiThread(new LockHomeFirmwareUpgradeProgressRunnable(this, dialog));
            lock.upgradeToRecommendedFirmware(getApp(), SharedStateHolder.getShared(), new LockHomeFirmwareUpgradeCallback(this, lock, dialog, dialog2, dialog1));
        }
    }

    /**
     * Instance form of onDeviceFound: filters by address prefix, looks up lock rows by address and
     * adds each row with a known owner to that owner and to nearbyLocks.
     */
    private void handleFoundDevice(String s, Context context) {
        // Only Bluetooth addresses with these vendor prefixes belong to locks
        if (s.startsWith("00:02:5B") || s.startsWith("18:E2:88")) {
            MessageLog.log("Found lock: " + s);
            Vector vector;
            try {
                MessageLog.log("Trying to find lock in db");
                vector = LockInfoStore.readLockInfoListSafely(new LockInfoStore(context).queryLockInfoByAddress(s));
            } catch (Exception e) {
                MessageLog.log("Error while trying to retrieve lock: " + e.getMessage());
                MessageLog.log("Stacktrace: " + e.getStackTrace());
                vector = null;
            }
            if (vector != null) {
                for (int i = 0; i < vector.size(); i++) {
                    ServiceConsumer person;
                    try {
                        person = ((LockInfo) vector.elementAt(i)).getPerson(context);
                    } catch (Exception e) {
                        MessageLog.log("Error while trying to retrieve Consumer for Lock: " + e.getMessage());
                        MessageLog.log("Stacktrace: " + e.getStackTrace());
                        person = null;
                    }
                    if (person != null) {
                        person.addLock((LockInfo) vector.elementAt(i));
                        addNearbyLock(person, (LockInfo) vector.elementAt(i));
                    } else {
                        MessageLog.log("No consumer for this lock found");
                    }
                }
            }
        }
    }

    /**
     * Adds a lock to nearbyLocks once per address. While lockAction is 10, locks where
     * isLegacyDevice is true are not added at all. Example: two scans report the same address
     * during an unlock; the first adds it and the second finds the address and is dropped.
     */
    private void addNearbyLock(ServiceConsumer consumer, LockInfo info) {
        boolean alreadyAdded = false;
        if (Dm80ConnectionListener.isLegacyDevice(info) && lockAction == 10) {
            alreadyAdded = true;
        } else {
            Iterator iterator = nearbyLocks.iterator();
            while (iterator.hasNext()) {
                if (((LockUserInfo) iterator.next()).lockInfo.address.equals(info.address)) {
                    alreadyAdded = true;
                    break;
                }
            }
        }
        if (!alreadyAdded) {
            LockUserInfo lockUserInfo = new LockUserInfo(consumer, info);
            nearbyLocks.add(lockUserInfo);
        }
    }

    /**
     * Result codes are Activity.RESULT_OK (-1) and RESULT_CANCELED (0); the request code then
     * picks the handler. The screen is marked active first, since the result can arrive before
     * onResume.
     */
    @Override
    protected void onActivityResult(int i, int i1, Intent intent) {
        isActive = true;
        switch (i1) {
            case -1:
                // A lock chosen on the selection screen. The consumer's locks are reloaded, then
                // lockAction decides: for 11, a lock where isLegacyDevice is true sets lockType 2,
                // unlocks through unlockLockInfo and shows the entrance layout, while any other
                // lock goes through unlock(); for 10 the lock goes through lock(). A break here
                // leaves the whole switch.
                if (i == requestCodeLockSelect) {
                    if (intent != null) {
                        Bundle extras = intent.getExtras();
                        if (extras != null) {
                            LockUserInfo info = (LockUserInfo) extras.get("myLockUserInfo");
                            selectedConsumer = info.consumer;
                            Cursor cursor = lockInfoStore.queryLockInfoByServerPersonId(selectedConsumer.serverId);
                            if (cursor != null) {
                                selectedConsumer.locks = LockInfoStore.readLockInfoListSafely(cursor);
                                if (cursor != null) {
                                    cursor.close();
                                }
                            }
                            if (lockAction == 11) {
                                if (Dm80ConnectionListener.isLegacyDevice(info.lockInfo)) {
                                    selectedConsumer.lockType = 2;
                                    unlockLockInfo(info.lockInfo);
                                    showConsumer(info.consumer, "", true);
                                    break;
                                }
                                unlock(new Lock(info.lockInfo));
                                break;
                            }
                            if (lockAction == 10) {
                                lock(new Lock(info.lockInfo));
                            }
                        }
                    }
                    break;
                }
                // A completed LockChainActivity run. When the selected lock had no address, the
                // consumer's locks are reloaded, so selectedConsumer must be non-null. The
                // returned lock becomes selectedLock and is passed on with resultType 0 and
                // resultCode 1, which never matches the early failure return in
                // handleLockChainResult.
                if (i == requestCodeLockChain) {
                    if (intent != null) {
                        BleConfigurationValues configurationValues = (BleConfigurationValues) intent.getSerializableExtra(LockChainActivity.EXTRA_CONFIGURATION_VALUES);
                        if (configurationValues != null) {
                            MessageLog.log(configurationValues.toString());
                        }
                        int operation = intent.getIntExtra(LockChainActivity.EXTRA_OPERATION, 0);
                        Lock resultLock = (Lock) intent.getSerializableExtra("Lock");
                        if (selectedLock != null && selectedLock.lockAddress == null) {
                            Cursor cursor = lockInfoStore.queryLockInfoByServerPersonId(selectedConsumer.serverId);
                            if (cursor != null) {
                                selectedConsumer.locks = LockInfoStore.readLockInfoListSafely(cursor);
                                if (cursor != null) {
                                    cursor.close();
                                }
                            }
                        }
                        if (resultLock != null) {
                            selectedLock = resultLock;
                            String lockAddress = resultLock.lockAddress;
                            handleLockChainResult(resultLock, configurationValues, operation, 0, 1);
                        }
                    }
                    break;
                }
                // Both firmware upgrade paths start with this request code.
                if (i == REQUEST_FIRMWARE_UPGRADE) {
                    // The success dialog is shown first. With a result intent, the installed
                    // version is written to the lock table, the consumer's locks are reloaded, and
                    // a success report is sent. That reload needs selectedConsumer to be non-null.
                    AlertDialog dialog = new AlertDialog.Builder(this).create();
                    dialog.setTitle(getText(R.string.info_title));
                    dialog.setMessage(getText(R.string.info_progress_done));
                    dialog.setButton(getText(R.string.button_label_OK), new FirmwareUpgradeDoneOkListener(this));
                    dialog.show();
                    if (intent != null) {
                        Lock upgradedLock = (Lock) intent.getSerializableExtra("Lock");
                        upgradedLock.setInstalledVersions2();
                        LockInfoStore lockStore = new LockInfoStore(getApplicationContext());
                        lockStore.updateInstalledVersion(upgradedLock.lockAddress, upgradedLock.getInstalledVersion());
                        Cursor cursor = lockStore.queryLockInfoByServerPersonId(selectedConsumer.serverId);
                        if (cursor != null) {
                            selectedConsumer.locks = LockInfoStore.readLockInfoListSafely(cursor);
                            if (cursor != null) {
                                cursor.close();
                            }
                        }
                        LockUtils.sendFirmwareUpgradeReport((FirmwareVersion) intent.getSerializableExtra("Firmewareversion"), upgradedLock,
                                true, getApp());
                    }
                    break;
                }
                // Admin visit result, ignored when "nooperation" is true. A battery change or a
                // lock removal is logged on the selected consumer. A removal also marks the list
                // for reload, clears the header and opens the users tab. The log entry must come
                // before resetHeader, which sets selectedConsumer to null.
                if (i == requestCodeAdminVisit && intent != null && !intent.getBooleanExtra("nooperation", false)) {
                    keyUpdated = intent.getBooleanExtra("key_update", false);
                    if (intent.getBooleanExtra("batterychange", false) && selectedConsumer != null) {
                        selectedConsumer.operationTime = AppIcon.currentTimeLabel();
                        selectedConsumer.lockOperation = getString(R.string.log_battery_changed);
                        addLogEntry(selectedConsumer);
                    }
                    if (intent.getBooleanExtra("lockremoval", false)) {
                        if (selectedConsumer != null) {
                            selectedConsumer.operationTime = AppIcon.currentTimeLabel();
                            selectedConsumer.lockOperation = getString(R.string.log_lock_removed);
                            addLogEntry(selectedConsumer);
                        }
                        reloadConsumers = true;
                        resetHeader();
                        tabHost.setCurrentTab(1);
                    }
                }
                break;
            case 0:
                // A cancelled LockChainActivity run goes to handleLockChainResult with resultType
                // 1 and the lock's "ResultCode" extra, or -1 when it is absent.
                if (i == requestCodeLockChain) {
                    if (intent != null) {
                        BleConfigurationValues configurationValues = (BleConfigurationValues) intent.getSerializableExtra(LockChainActivity.EXTRA_CONFIGURATION_VALUES);
                        int resultCode = intent.getIntExtra("ResultCode", -1);
                        if (configurationValues != null) {
                            MessageLog.log(configurationValues.toString());
                        }
                        int operation = intent.getIntExtra(LockChainActivity.EXTRA_OPERATION, 0);
                        Lock resultLock = (Lock) intent.getSerializableExtra("Lock");
                        if (resultLock != null) {
                            String lockAddress = resultLock.lockAddress;
                            handleLockChainResult(resultLock, configurationValues, operation, 1, resultCode);
                        }
                    }
                    break;
                }
                // A failed firmware upgrade sends its report with false and then shows the error
                // dialog; without a result intent nothing is shown.
                if (i == REQUEST_FIRMWARE_UPGRADE && intent != null) {
                    Lock upgradedLock = (Lock) intent.getSerializableExtra("Lock");
                    LockUtils.sendFirmwareUpgradeReport((FirmwareVersion) intent.getSerializableExtra("Firmewareversion"), upgradedLock, false,
                            getApp());
                    AlertDialog dialog = new AlertDialog.Builder(this).create();
                    dialog.setTitle(getText(R.string.info_title));
                    dialog.setMessage(getText(R.string.info_progress_error));
                    dialog.setButton(getText(R.string.button_label_OK), new FirmwareUpgradeFailedOkListener(this));
                    dialog.show();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Private form of writeTestFile: appends s to LockTestFile.txt when external storage is
     * writable and swallows any IOException.
     */
    private static void appendToTestFile(String s) {
        try {
            File externalStorageDirectory = Environment.getExternalStorageDirectory();
            if (externalStorageDirectory.canWrite()) {
                File file = new File(externalStorageDirectory, "LockTestFile.txt");
                FileOutputStream stream = new FileOutputStream(file, true);
                OutputStreamWriter writer = new OutputStreamWriter(stream);
                writer.write(s);
                writer.close();
            }
        } catch (IOException e) {}
    }

    /**
     * Fills the header for a consumer. Locks are read for selectedConsumer, not for the consumer
     * argument, then copied onto that argument, so selectedConsumer must be set first. An empty s
     * hides the name and keeps the address. With z true the entrance layout is shown whatever the
     * locks are. Otherwise entrance plus main locks show both button sets, and a consumer with
     * neither leaves the buttons as they were.
     */
    private void showConsumer(ServiceConsumer consumer, String s, boolean z) {
        Cursor cursor = lockInfoStore.queryLockInfoByServerPersonId(selectedConsumer.serverId);
        if (cursor != null) {
            selectedConsumer.locks = LockInfoStore.readLockInfoListSafely(cursor);
            consumer.locks = selectedConsumer.locks;
            if (cursor != null) {
                cursor.close();
            }
        }
        nameTextView.setText(consumer.getName());
        nameTextView.setVisibility(View.VISIBLE);
        addressTextView.setText(consumer.address);
        addressTextView.setVisibility(View.VISIBLE);
        personInfoButton.setVisibility(View.VISIBLE);
        personDetailsButton.setVisibility(View.VISIBLE);
        if (s.equals("")) {
            nameTextView.setText(consumer.address);
            nameTextView.setVisibility(View.INVISIBLE);
            addressTextView.setText(consumer.address);
            addressTextView.setVisibility(View.VISIBLE);
        }
        if (z) {
            mainLockButton.setVisibility(View.INVISIBLE);
            mainUnlockButton.setVisibility(View.INVISIBLE);
            actionButton.setVisibility(View.VISIBLE);
            actionButton.setTag(TAG_ENTRANCE);
            actionButton.setBackgroundResource(R.drawable.lock_on_btn);
            entranceButton.setVisibility(View.INVISIBLE);
            this.actionPanel.setVisibility(View.VISIBLE);
        } else {
            boolean hasEntrance = hasEntranceLock(consumer);
            boolean hasMain = hasMainLock(consumer);
            if (hasEntrance && hasMain) {
                entranceButton.setVisibility(View.VISIBLE);
                entranceButton.setTag(TAG_ENTRANCE);
                mainLockButton.setVisibility(View.VISIBLE);
                mainUnlockButton.setVisibility(View.VISIBLE);
                actionButton.setVisibility(View.INVISIBLE);
                mainUnlockButton.setTag(TAG_MAIN);
                mainLockButton.setTag(TAG_MAIN);
                this.actionPanel.setVisibility(View.VISIBLE);
            } else if (hasEntrance) {
                mainLockButton.setVisibility(View.INVISIBLE);
                mainUnlockButton.setVisibility(View.INVISIBLE);
                actionButton.setVisibility(View.VISIBLE);
                actionButton.setTag(TAG_ENTRANCE);
                actionButton.setBackgroundResource(R.drawable.lock_on_btn);
                entranceButton.setVisibility(View.INVISIBLE);
                this.actionPanel.setVisibility(View.VISIBLE);
            } else if (hasMain) {
                mainLockButton.setVisibility(View.VISIBLE);
                mainLockButton.setTag(TAG_MAIN);
                mainUnlockButton.setVisibility(View.INVISIBLE);
                actionButton.setVisibility(View.VISIBLE);
                actionButton.setTag(TAG_MAIN);
                actionButton.setBackgroundResource(R.drawable.lock_main_btn);
                entranceButton.setVisibility(View.INVISIBLE);
                this.actionPanel.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Records one operation in the last-locks tab. The consumer's lockOperation, operationTime and
     * batteryStatus are copied into a new LoggConsumer, so later changes to those fields do not
     * alter the entry. It goes to index 0, the adapter is refilled in list order, and
     * SaveLastUsedRunnable stores it on a background thread.
     */
    private void addLogEntry(ServiceConsumer consumer) {
        LoggConsumer logEntry = new LoggConsumer();
        logEntry.consumer = consumer;
        logEntry.operation = consumer.lockOperation;
        logEntry.operationTime = consumer.operationTime;
        logEntry.batteryStatus = consumer.batteryStatus;
        if (logEntries != null) {
            logEntries.add(0, logEntry);
            logAdapter.clear();
            for (LoggConsumer entry : (Vector<LoggConsumer>) logEntries) {
                logAdapter.add(entry);
            }
            logAdapter.notifyDataSetChanged();
            new Thread(new SaveLastUsedRunnable(this, logEntry)).start();
        }
    }

    /**
     * Adds the about item (id 3) and the send-mail item (id 5); returning true makes the menu
     * show.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(0, 3, 0, getText(R.string.menu_about)).setIcon(android.R.drawable.ic_menu_info_details);
        menu.add(0, 5, 0, getText(R.string.str_send_mail)).setIcon(android.R.drawable.ic_menu_send);
        return true;
    }

    /**
     * Id 3 opens AboutActivity with the "LockApp" extra. Id 5 captures the window to picture.jpg
     * and opens MailActivity. Unknown ids return false so the default handling runs.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        switch (item.getItemId()) {
            case 3:
                {
                    Intent intent = new Intent(this, AboutActivity.class);
                    intent.putExtra("LockApp", true);
                    startActivity(intent);
                    break;
                }
            case 5:
                {
                    // Allow the screenshot by clearing FLAG_SECURE while capturing
                    getWindow().clearFlags(8192);
                    getWindow().clearFlags(8192);
                    // Saves a screenshot to picture.jpg in the app's private files folder, then opens
                    // MailActivity.
                    String s = getFilesDir().toString() + "/picture.jpg";
                    View decorView = getWindow().getDecorView();
                    decorView.setDrawingCacheEnabled(true);
                    // The drawing cache is copied before it is switched off, because disabling it
                    // discards the cached bitmap.
                    Bitmap bitmap = Bitmap.createBitmap(decorView.getDrawingCache());
                    decorView.setDrawingCacheEnabled(false);
                    File file = new File(s);
                    try {
                        OutputStream stream = new FileOutputStream(file);
                        // JPEG at quality 90. Write errors are only printed, and MailActivity is
                        // still opened with whatever file exists.
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, stream);
                        stream.flush();
                        stream.close();
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    startActivity(new Intent(this, MailActivity.class));
                    // FLAG_SECURE is set again once MailActivity has been started, so screenshots
                    // are blocked again.
                    getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
                    break;
                }
            default:
                handled = false;
                break;
        }
        return handled;
    }

    /**
     * Saves the window as picture.jpg in the private files folder, the same capture as the
     * send-mail item but without changing FLAG_SECURE or opening MailActivity.
     */
    private void saveScreenshot() {
        String s = getFilesDir().toString() + "/picture.jpg";
        View decorView = getWindow().getDecorView();
        decorView.setDrawingCacheEnabled(true);
        Bitmap bitmap = Bitmap.createBitmap(decorView.getDrawingCache());
        decorView.setDrawingCacheEnabled(false);
        File file = new File(s);
        try {
            OutputStream stream = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, stream);
            stream.flush();
            stream.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same logout and data removal steps as performLogout on this activity, except that an
     * exception is dropped without being logged.
     */
    private void logout() {
        getApp().logout(new LogoutCallbacks(this));
        getApp().loggingOut = true;
        getApp().cancelConnectOnline();
        try {
            LockInfoStore lockStore = new LockInfoStore(this);
            lockStore.deleteUnprotectedLockInfo();
            PersonInfoStore personInfoStore = new PersonInfoStore(this);
            personInfoStore.deleteAllExceptProtected();
            VisitInfoStorage visitInfoStorage = new VisitInfoStorage(this);
            Date date = new Date(System.currentTimeMillis() - getApp().settings.timeToStoreFinishedVisits * 1000);
            lockStore.deleteUnprotectedLockInfo();
            personInfoStore.deleteAllExceptProtected();
            visitInfoStorage.deleteFinishedVisits();
            visitInfoStorage.deleteOldVisits(date);
            visitInfoStorage.deleteFinishedVisits();
            personInfoStore.deleteExpiredDeleted(date);
            new NoteInfoStorage(this).deleteOlderThan(date);
            MessageLog.log("Removing data ended");
            lockStore.openDatabase();
            SharedPreferences.Editor editor = preferences.edit();
            editor.putLong("logoutTime", Calendar.getInstance().getTimeInMillis());
            editor.commit();
            RequiredVisitStorage.clearAllStored();
            getApp().visitController.stopReminder();
            getApp().getConnectionState().getAlarms().clear();
            SettingsStorage.getInstance().clearSessionSettings();
        } catch (Exception e) {}
    }

    /**
     * Shows an indeterminate logout progress dialog and passes it to LogoutThread, which gets both
     * this activity and the given one.
     */
    private void showLogoutProgress(LockHomeActivity activity) {
        ProgressDialog dialog = ProgressDialog.show(activity, "", getText(R.string.logout_progress), true);
        new LogoutThread(this, activity, dialog).start();
    }

    /**
     * Cancels the online connect, removes data on a RemoveDataRunnable thread and starts the app
     * logout with CleanupCallbacks. The progress dialog is dismissed before this method returns,
     * while the thread may still be running.
     */
    public final void removeData() {
        ProgressDialog dialog = ProgressDialog.show(this, "", getString(R.string.logging_out), true);
        getApp().cancelConnectOnline();
        new Thread(new RemoveDataRunnable(this)).start();
        getApp().logout(new CleanupCallbacks(this));
        if (dialog != null) {
            try {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            } catch (Exception e) {}
        }
    }

    /**
     * Instance form of startUpdateDownload: joins the required app URL and updateFileName and
     * downloads it with UpdateDownloadTask.
     */
    private void downloadUpdate() {
        String s = getApp().settings.requiredAppUrl.concat(updateFileName);
        new UpdateDownloadTask(this, (byte) 0).execute(new String[]{s});
    }

    /**
     * Reports a lock or unlock outcome. operation is 1 for unlock and 2 for lock, and resultType
     * is 0 for a completed run and 1 for a cancelled one. resultCode 0 or 2 shows only the failure
     * dialog, unless the battery state is low or almost low. Example: an unlock that completes
     * with battery_state 2 vibrates for 600 ms, shows the almost-low dialog, sets mainLockValue to
     * 0 and logs the unlock.
     */
    private void handleLockChainResult(Lock lock, BleConfigurationValues values, int operation, int resultType, int resultCode) {
        // The message type sent with the lock message is 0 for an unlock and 1 for anything else.
        int messageType = operation == 1 ? 0 : 1;
        if (resultType == 0) {
            if (operation == 1) {
                if (vibrator != null) {
                    vibrator.vibrate(600L);
                }
            } else if (vibrator != null) {
                vibrator.vibrate(LockInfo.VIBRATE_PATTERN, -1);
            }
        }
        boolean batteryAlmostLowState = false;
        boolean batteryLowState = false;
        if (values != null) {
            // Battery states 1 and 2 count as almost low and 3 as low; any other state leaves the
            // battery text at batteryOk.
            if (values.battery_state != 1 && values.battery_state != 2) {
                if (values.battery_state == 3) {
                    batteryLowState = true;
                }
            } else {
                batteryAlmostLowState = true;
            }
            // The lock message goes out only when configuration values came back.
            lock.sendLockMessage(values, messageType, resultType, getApp());
        }
        String batteryText = batteryOk;
        try {
            if (batteryLowState) {
                batteryText = batteryLow;
            } else if (batteryAlmostLowState) {
                batteryText = batteryAlmostLow;
            } else {
                // This early return skips the log entry, the mainLockValue update and the list
                // refresh.
                if (resultCode == 0 || resultCode == 2) {
                    showDialog(DIALOG_OPERATION_FAILED);
                    return;
                }
                // The checks run in this order, so status 6, 8 and 11 get their own dialogs
                // and any other positive status falls through to the generic lock error.
                if (values.status == 6) {
                    showDialog(DIALOG_LOCK_BATTERY_DEAD);
                } else if (values.status == 8) {
                    showDialog(DIALOG_LOCK_BUSY);
                } else if (values.status > 0 && values.status != 11) {
                    showDialog(DIALOG_LOCK_ERROR);
                } else if (values.status == -1) {
                    showDialog(DIALOG_NO_BLE);
                } else if (values.status == 11) {
                    showDialog(DIALOG_SERVER_ERROR);
                }
            }
        } catch (Exception e) {}
        if (operation == 1) {
            if (resultType == 0) {
                if (selectedConsumer != null) {
                    if (batteryText.equals(batteryLow)) {
                        showDialog(DIALOG_BATTERY_LOW);
                        selectedConsumer.batteryStatus = getString(R.string.battery_label) + ": " + getString(R.string.battery_low);
                    } else if (batteryText.equals(batteryAlmostLow)) {
                        showDialog(DIALOG_BATTERY_ALMOST_LOW);
                        selectedConsumer.batteryStatus = getString(R.string.battery_label) + ": " + getString(R.string.battery_almost_low);
                    } else if (selectedLock.isUpgradeRecommended() && isActive) {
                        showDialog(DIALOG_UPGRADE_RECOMMENDED);
                    }
                    selectedConsumer.operationTime = AppIcon.currentTimeLabel();
                    selectedConsumer.lockOperation = getString(R.string.log_unlocked);
                    // Removing and reinserting at the same index keeps the list shape, and the
                    // sort then sets the final order. selectedConsumer must be in consumers, since
                    // indexOf returns -1 otherwise and insertElementAt(-1) throws.
                    int indexOf = consumers.indexOf(selectedConsumer);
                    consumers.remove(selectedConsumer);
                    // mainLockValue becomes 1 only when the battery text is batteryOk; almost low
                    // and low both store 0, and the value is saved through PersonInfoStore.
                    if (batteryText.equals(batteryOk)) {
                        selectedConsumer.mainLockValue = 1;
                    } else {
                        selectedConsumer.mainLockValue = 0;
                    }
                    new PersonInfoStore(getApplicationContext()).updateMainLockValue(selectedConsumer);
                    addLogEntry(selectedConsumer);
                    consumers.insertElementAt(selectedConsumer, indexOf);
                    Collections.sort(consumers, new LastNameComparator(this, (byte) 0));
                    showConsumerList(consumers);
                }
            } else if (values != null && values.status == 6) {
                selectedConsumer.operationTime = AppIcon.currentTimeLabel();
                selectedConsumer.lockOperation = getString(R.string.log_unlock_failed);
                selectedConsumer.batteryStatus = getString(R.string.battery_label) + ": " + getString(R.string.battery_low);
                selectedConsumer.mainLockValue = 0;
                int indexOf = consumers.indexOf(selectedConsumer);
                consumers.remove(selectedConsumer);
                new PersonInfoStore(getApplicationContext()).updateMainLockValue(selectedConsumer);
                addLogEntry(selectedConsumer);
                consumers.insertElementAt(selectedConsumer, indexOf);
                Collections.sort(consumers, new LastNameComparator(this, (byte) 0));
                showConsumerList(consumers);
                showDialog(DIALOG_BATTERY_LOW);
            } else {
                // Any other unlock failure keeps mainLockValue and shows it in the header as
                // batteryOk for 1 or batteryAlmostLow otherwise, then logs the failure.
                String mainLockText = selectedConsumer.mainLockValue == 1 ? batteryOk : batteryAlmostLow;
                selectedConsumer.operationTime = AppIcon.currentTimeLabel();
                selectedConsumer.lockOperation = getString(R.string.log_unlock_failed);
                showConsumer(selectedConsumer, mainLockText, false);
                int indexOf = consumers.indexOf(selectedConsumer);
                consumers.remove(selectedConsumer);
                new PersonInfoStore(getApplicationContext()).updateMainLockValue(selectedConsumer);
                addLogEntry(selectedConsumer);
                consumers.insertElementAt(selectedConsumer, indexOf);
                Collections.sort(consumers, new LastNameComparator(this, (byte) 0));
                showConsumerList(consumers);
            }
        } else if (operation == 2) {
            if (resultType == 0) {
                if (selectedConsumer != null) {
                    if (batteryText.equals(batteryLow)) {
                        showDialog(DIALOG_BATTERY_LOW);
                        selectedConsumer.batteryStatus = getString(R.string.battery_label) + ": " + getString(R.string.battery_low);
                    } else if (batteryText.equals(batteryAlmostLow)) {
                        showDialog(DIALOG_BATTERY_ALMOST_LOW);
                        selectedConsumer.batteryStatus = getString(R.string.battery_label) + ": " + getString(R.string.battery_almost_low);
                    }
                    int indexOf = consumers.indexOf(selectedConsumer);
                    consumers.remove(selectedConsumer);
                    if (batteryText.equals(batteryOk)) {
                        selectedConsumer.mainLockValue = 1;
                    } else {
                        selectedConsumer.mainLockValue = 0;
                    }
                    selectedConsumer.operationTime = AppIcon.currentTimeLabel();
                    selectedConsumer.lockOperation = getString(R.string.log_locked);
                    new PersonInfoStore(getApplicationContext()).updateMainLockValue(selectedConsumer);
                    addLogEntry(selectedConsumer);
                    consumers.insertElementAt(selectedConsumer, indexOf);
                    Collections.sort(consumers, new LastNameComparator(this, (byte) 0));
                    showConsumerList(consumers);
                }
            } else if (values != null && values.status == 6) {
                selectedConsumer.mainLockValue = 0;
                int indexOf = consumers.indexOf(selectedConsumer);
                consumers.remove(selectedConsumer);
                selectedConsumer.operationTime = AppIcon.currentTimeLabel();
                selectedConsumer.lockOperation = getString(R.string.log_lock_failed);
                selectedConsumer.batteryStatus = getString(R.string.battery_label) + ": " + getString(R.string.battery_low);
                new PersonInfoStore(getApplicationContext()).updateMainLockValue(selectedConsumer);
                addLogEntry(selectedConsumer);
                consumers.insertElementAt(selectedConsumer, indexOf);
                Collections.sort(consumers, new LastNameComparator(this, (byte) 0));
                showConsumerList(consumers);
                showDialog(DIALOG_BATTERY_LOW);
            } else {
                String mainLockText = selectedConsumer.mainLockValue == 1 ? batteryOk : batteryAlmostLow;
                showConsumer(selectedConsumer, mainLockText, false);
                int indexOf = consumers.indexOf(selectedConsumer);
                consumers.remove(selectedConsumer);
                selectedConsumer.operationTime = AppIcon.currentTimeLabel();
                selectedConsumer.lockOperation = getString(R.string.log_lock_failed);
                new PersonInfoStore(getApplicationContext()).updateMainLockValue(selectedConsumer);
                addLogEntry(selectedConsumer);
                consumers.insertElementAt(selectedConsumer, indexOf);
                Collections.sort(consumers, new LastNameComparator(this, (byte) 0));
                showConsumerList(consumers);
            }
        }
    }

    /**
     * Lock result handling with a battery text already chosen by the caller. It follows the
     * operation 2 steps of handleLockChainResult. values is read when resultType is not 0, so it
     * must be non-null then, and selectedConsumer must be non-null on the failure paths.
     */
    private void handleLockResult(BleConfigurationValues values, int resultType, String batteryText) {
        if (resultType == 0) {
            if (selectedConsumer != null) {
                if (batteryText.equals(batteryLow)) {
                    showDialog(DIALOG_BATTERY_LOW);
                    selectedConsumer.batteryStatus = getString(R.string.battery_label) + ": " + getString(R.string.battery_low);
                } else if (batteryText.equals(batteryAlmostLow)) {
                    showDialog(DIALOG_BATTERY_ALMOST_LOW);
                    selectedConsumer.batteryStatus = getString(R.string.battery_label) + ": " + getString(R.string.battery_almost_low);
                }
                int indexOf = consumers.indexOf(selectedConsumer);
                consumers.remove(selectedConsumer);
                if (batteryText.equals(batteryOk)) {
                    selectedConsumer.mainLockValue = 1;
                } else {
                    selectedConsumer.mainLockValue = 0;
                }
                selectedConsumer.operationTime = AppIcon.currentTimeLabel();
                selectedConsumer.lockOperation = getString(R.string.log_locked);
                new PersonInfoStore(getApplicationContext()).updateMainLockValue(selectedConsumer);
                addLogEntry(selectedConsumer);
                consumers.insertElementAt(selectedConsumer, indexOf);
                Collections.sort(consumers, new LastNameComparator(this, (byte) 0));
                showConsumerList(consumers);
            }
        } else if (values.status == 6) {
            selectedConsumer.mainLockValue = 0;
            int indexOf = consumers.indexOf(selectedConsumer);
            consumers.remove(selectedConsumer);
            selectedConsumer.operationTime = AppIcon.currentTimeLabel();
            selectedConsumer.lockOperation = getString(R.string.log_lock_failed);
            selectedConsumer.batteryStatus = getString(R.string.battery_label) + ": " + getString(R.string.battery_low);
            new PersonInfoStore(getApplicationContext()).updateMainLockValue(selectedConsumer);
            addLogEntry(selectedConsumer);
            consumers.insertElementAt(selectedConsumer, indexOf);
            Collections.sort(consumers, new LastNameComparator(this, (byte) 0));
            showConsumerList(consumers);
            showDialog(DIALOG_BATTERY_LOW);
        } else {
            String mainLockText = selectedConsumer.mainLockValue == 1 ? batteryOk : batteryAlmostLow;
            showConsumer(selectedConsumer, mainLockText, false);
            int indexOf = consumers.indexOf(selectedConsumer);
            consumers.remove(selectedConsumer);
            selectedConsumer.operationTime = AppIcon.currentTimeLabel();
            selectedConsumer.lockOperation = getString(R.string.log_lock_failed);
            new PersonInfoStore(getApplicationContext()).updateMainLockValue(selectedConsumer);
            addLogEntry(selectedConsumer);
            consumers.insertElementAt(selectedConsumer, indexOf);
            Collections.sort(consumers, new LastNameComparator(this, (byte) 0));
            showConsumerList(consumers);
        }
    }

    /**
     * Unlock result handling with a caller-chosen battery text, following the operation 1 steps of
     * handleLockChainResult, including the upgrade prompt when the battery is fine and the screen
     * is active. values must be non-null when resultType is not 0.
     */
    private void handleUnlockResult(BleConfigurationValues values, int resultType, String batteryText) {
        if (resultType == 0) {
            if (selectedConsumer != null) {
                if (batteryText.equals(batteryLow)) {
                    showDialog(DIALOG_BATTERY_LOW);
                    selectedConsumer.batteryStatus = getString(R.string.battery_label) + ": " + getString(R.string.battery_low);
                } else if (batteryText.equals(batteryAlmostLow)) {
                    showDialog(DIALOG_BATTERY_ALMOST_LOW);
                    selectedConsumer.batteryStatus = getString(R.string.battery_label) + ": " + getString(R.string.battery_almost_low);
                } else if (selectedLock.isUpgradeRecommended() && isActive) {
                    showDialog(DIALOG_UPGRADE_RECOMMENDED);
                }
                selectedConsumer.operationTime = AppIcon.currentTimeLabel();
                selectedConsumer.lockOperation = getString(R.string.log_unlocked);
                int indexOf = consumers.indexOf(selectedConsumer);
                consumers.remove(selectedConsumer);
                if (batteryText.equals(batteryOk)) {
                    selectedConsumer.mainLockValue = 1;
                } else {
                    selectedConsumer.mainLockValue = 0;
                }
                new PersonInfoStore(getApplicationContext()).updateMainLockValue(selectedConsumer);
                addLogEntry(selectedConsumer);
                consumers.insertElementAt(selectedConsumer, indexOf);
                Collections.sort(consumers, new LastNameComparator(this, (byte) 0));
                showConsumerList(consumers);
            }
        } else if (values.status == 6) {
            selectedConsumer.operationTime = AppIcon.currentTimeLabel();
            selectedConsumer.lockOperation = getString(R.string.log_unlock_failed);
            selectedConsumer.batteryStatus = getString(R.string.battery_label) + ": " + getString(R.string.battery_low);
            selectedConsumer.mainLockValue = 0;
            int indexOf = consumers.indexOf(selectedConsumer);
            consumers.remove(selectedConsumer);
            new PersonInfoStore(getApplicationContext()).updateMainLockValue(selectedConsumer);
            addLogEntry(selectedConsumer);
            consumers.insertElementAt(selectedConsumer, indexOf);
            Collections.sort(consumers, new LastNameComparator(this, (byte) 0));
            showConsumerList(consumers);
            showDialog(DIALOG_BATTERY_LOW);
        } else {
            String mainLockText = selectedConsumer.mainLockValue == 1 ? batteryOk : batteryAlmostLow;
            selectedConsumer.operationTime = AppIcon.currentTimeLabel();
            selectedConsumer.lockOperation = getString(R.string.log_unlock_failed);
            showConsumer(selectedConsumer, mainLockText, false);
            int indexOf = consumers.indexOf(selectedConsumer);
            consumers.remove(selectedConsumer);
            new PersonInfoStore(getApplicationContext()).updateMainLockValue(selectedConsumer);
            addLogEntry(selectedConsumer);
            consumers.insertElementAt(selectedConsumer, indexOf);
            Collections.sort(consumers, new LastNameComparator(this, (byte) 0));
            showConsumerList(consumers);
        }
    }

    /**
     * Instance form of startLockAdminVisit: builds the visit consumer, drops a lock whose
     * description equals station_lock_name, and starts LockAdminVisitActivity under
     * requestCodeAdminVisit.
     */
    private void openLockAdminVisit(LockUserInfo info) {
        if (info.lockInfo != null && info.lockInfo.description.equals(getString(R.string.station_lock_name))) {
            info.lockInfo = null;
        }
        Visit visit = new Visit();
        visit.consumer = new ServiceConsumer();
        visit.consumer.address = info.consumer.address;
        visit.consumer.city = info.consumer.city;
        visit.consumer.firstName = info.consumer.firstName;
        visit.consumer.lastName = info.consumer.lastName;
        visit.consumer.serverId = info.consumer.serverId;
        visit.consumer.ssn = info.consumer.ssn;
        try {
            if (info.lockInfo != null) {
                Vector vector = new Vector<>();
                vector.add(info.lockInfo);
                visit.consumer.locks = vector;
            }
            getApp().currentVisit = visit;
            Intent intent = new Intent(this, LockAdminVisitActivity.class);
            intent.putExtra("lock_home", true);
            startActivityForResult(intent, requestCodeAdminVisit);
        } catch (Exception e) {
            MessageLog.log("ConsumerActionActivity:openLockAdminVisit:" + e.getMessage() + "\n\r" + e.getStackTrace());
        }
    }

    /**
     * Returns the header to its no-selection state: selectedConsumer becomes null, consumer
     * details and the action panel are hidden, and the lock and action buttons go back to
     * TAG_SEARCH. Code that still needs the selected consumer must read it before calling this.
     */
    private void resetHeader() {
        selectedConsumer = null;
        nameTextView.setVisibility(View.INVISIBLE);
        personInfoButton.setVisibility(View.INVISIBLE);
        addressTextView.setVisibility(View.INVISIBLE);
        entranceButton.setVisibility(View.INVISIBLE);
        personDetailsButton.setVisibility(View.INVISIBLE);
        mainLockButton.setVisibility(View.VISIBLE);
        mainUnlockButton.setVisibility(View.INVISIBLE);
        mainLockButton.setTag(TAG_SEARCH);
        actionButton.setVisibility(View.VISIBLE);
        actionButton.setTag(TAG_SEARCH);
        actionButton.setBackgroundResource(R.drawable.lock_main_btn);
        actionPanel.setVisibility(View.INVISIBLE);
    }

    /**
     * Re-reads the selected consumer's locks and picks the button layout the same way onResume
     * does after a key update. With no selection, only the name, address and person buttons are
     * made visible again.
     */
    private void refreshHeader() {
        if (selectedConsumer != null) {
            Cursor cursor = lockInfoStore.queryLockInfoByServerPersonId(selectedConsumer.serverId);
            if (cursor != null) {
                selectedConsumer.locks = LockInfoStore.readLockInfoListSafely(cursor);
                if (cursor != null) {
                    cursor.close();
                }
            }
            boolean hasEntrance = hasEntranceLock(selectedConsumer);
            boolean hasMain = hasMainLock(selectedConsumer);
            if (hasEntrance && hasMain) {
                entranceButton.setVisibility(View.VISIBLE);
                mainLockButton.setVisibility(View.VISIBLE);
                mainUnlockButton.setVisibility(View.VISIBLE);
                actionButton.setVisibility(View.INVISIBLE);
                mainUnlockButton.setTag(TAG_MAIN);
                mainLockButton.setTag(TAG_MAIN);
                actionPanel.setVisibility(View.VISIBLE);
            } else if (hasEntrance) {
                mainLockButton.setVisibility(View.INVISIBLE);
                mainUnlockButton.setVisibility(View.INVISIBLE);
                actionButton.setVisibility(View.VISIBLE);
                actionButton.setTag(TAG_ENTRANCE);
                actionButton.setBackgroundResource(R.drawable.lock_on_btn);
                entranceButton.setVisibility(View.INVISIBLE);
                actionPanel.setVisibility(View.VISIBLE);
            } else if (hasMain) {
                mainLockButton.setVisibility(View.VISIBLE);
                mainLockButton.setTag(TAG_MAIN);
                mainUnlockButton.setVisibility(View.INVISIBLE);
                actionButton.setVisibility(View.VISIBLE);
                actionButton.setTag(TAG_MAIN);
                actionButton.setBackgroundResource(R.drawable.lock_main_btn);
                entranceButton.setVisibility(View.INVISIBLE);
                actionPanel.setVisibility(View.VISIBLE);
            }
            nameTextView.setText(selectedConsumer.getName());
            addressTextView.setText(selectedConsumer.address);
        }
        nameTextView.setVisibility(View.VISIBLE);
        personInfoButton.setVisibility(View.VISIBLE);
        addressTextView.setVisibility(View.VISIBLE);
        personDetailsButton.setVisibility(View.VISIBLE);
    }
}
