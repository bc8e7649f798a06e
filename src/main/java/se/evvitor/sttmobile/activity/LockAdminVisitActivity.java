/*
 * Runs the lock administration screen for a visit. It shows the status and details of the visit's
 * lock, lets the user lock or unlock it, reads its settings into a configuration tab, writes
 * edited settings back, and registers or uninstalls it for the visit's consumer. Locks of device
 * type 3 are handled by starting ConfigurationActivity or LockChainActivity for a result and
 * reacting in onActivityResult; other locks are driven directly through Lock calls with listener
 * objects. The selected lock and its loaded settings live in static fields, so listener and task
 * classes see the same values, and those classes reach the activity's private state through the
 * static accessors below. onCreate builds the views, listeners and tabs, onResume requires a
 * logged-in user and re-shows pending prompts, and onBackPressed clears the shared state before
 * finishing.
 */
package se.evvitor.sttmobile.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Vibrator;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Vector;

import se.evvitor.sttmobile.R;
import se.evvitor.sttmobile.ble.ConfigurationActivity;
import se.evvitor.sttmobile.ble.LockChainActivity;
import se.evvitor.sttmobile.ble.data.BleConfigurationValues;
import se.evvitor.sttmobile.ble.data.GenericValues;
import se.evvitor.sttmobile.data.LockInfo;
import se.evvitor.sttmobile.data.LockMessage;
import se.evvitor.sttmobile.data.ServiceConsumer;
import se.evvitor.sttmobile.visit.Visit;
import se.jalrizo.mobile.lock.Lock;

import unnamed.VersionInfo;
import unnamed.LockUtils;
import unnamed.MessageLog;
import unnamed.LockInfoStore;
import unnamed.PersonInfoStore;
import unnamed.NfcForegroundHelper;
import unnamed.ActivityHeaderHelper;
import unnamed.LockTimings;
import unnamed.LockSettings;
import unnamed.ProgramVersion;
import unnamed.LockScanner;
import unnamed.LeScanTask;
import unnamed.ClassicScanTask;
import unnamed.TabStyle;
import unnamed.AppIcon;
import unnamed.LockAdminToggleListener;
import unnamed.LockAdminModeAListener;
import unnamed.LockAdminModeBListener;
import unnamed.ManualModeCheckListener;
import unnamed.AutoModeCheckListener;
import unnamed.VisibilityToggleListener;
import unnamed.ShowDialog10ClickListener;
import unnamed.ShareInfoClickListener;
import unnamed.TabChangeListener;
import unnamed.RefreshViewsRunnable;
import unnamed.IgnoreDialogClickListener;
import unnamed.FirstHourTextWatcher;
import unnamed.SkipDialogClickListener;
import unnamed.NoOpDialogClickListener;
import unnamed.IdleDialogClickListener;
import unnamed.PassDialogClickListener;
import unnamed.SilentDialogClickListener;
import unnamed.EnableBluetoothClickListener;
import unnamed.FinishActivityClickListener;
import unnamed.DismissDialogClickListener;
import unnamed.RemoveDialogClickListener;
import unnamed.ConfirmRemoveDialogClickListener;
import unnamed.LastHourTextWatcher;
import unnamed.CancelDialogClickListener;
import unnamed.UninstallLockClickListener;
import unnamed.ResetTabClickListener;
import unnamed.StartConfigurationClickListener;
import unnamed.ResetTabOnCancelClickListener;
import unnamed.RunBleTestClickListener;
import unnamed.CloseDialogClickListener;
import unnamed.StartLockChainClickListener;
import unnamed.HideDialogClickListener;
import unnamed.PassiveDialogClickListener;
import unnamed.ShowInfoClickListener;
import unnamed.QuietDialogClickListener;
import unnamed.SelectActionClickListener;
import unnamed.LockUpdateCallback;
import unnamed.ProgressLockListener;
import unnamed.LockAdminScanResultListener;
import unnamed.LockAdminSaveSettingsProgressRunnable;
import unnamed.LockConfigListener;
import unnamed.LockConfigLoadListener;
import unnamed.LockInfoSaver;
import unnamed.LockFailureListener;
import unnamed.GetNewKeyClickListener;
import unnamed.NoOpLockListener;
import unnamed.NewKeyListener;
import unnamed.LockConfigLoader;
import unnamed.DismissDialogThread;
import unnamed.ModeOneClickListener;
import unnamed.ModeTwoClickListener;
import unnamed.ModeThreeClickListener;
import unnamed.LockTypeCheckedListener;
import unnamed.LockAdminLockSearchTask;
import unnamed.ActivityMessageHandler;

/**
 * Two tabs share one layout: a status tab that always exists, and a configuration tab added only
 * for users with primary access. The settings panels inside the layout are shown or hidden per
 * lock type rather than rebuilt.
 */
@SuppressLint("NewApi")
public class LockAdminVisitActivity extends SttMobileTabActivity
{
	// Request codes
	private static final int REQUEST_EXCEPTION = 1;
	/**
	 * Request code for ConfigurationActivity; onActivityResult reads a configurationaction extra
	 * from the returned data and treats 28 as the write path and any other value as a read.
	 */
	private static final int REQUEST_CONFIGURATION = 124;
	/**
	 * Request code for LockChainActivity, which performLock and performUnlock start with operation
	 * 22 or 21 for locks of device type 3.
	 */
	private static final int REQUEST_CHAIN = 612;

	// Dialog ID variables
	private static final int DIALOG_LOCK_WARNING = 3;
	/**
	 * Dialog IDs below are passed to showDialog and built in onCreateDialog; the Activity keeps
	 * each built dialog and reuses it on later showDialog calls for the same ID.
	 */
	private static final int DIALOG_UNLOCK_WARNING = 4;
	private static final int DIALOG_NOT_FOUND = 5;
	private static final int DIALOG_BLUETOOTH_OFF = 6;
	private static final int DIALOG_SEARCHING = 7;
	/**
	 * Yields requestProgressDialog, a non-cancelable progress dialog with the connecting text that
	 * other classes reach through getRequestProgressDialog.
	 */
	private static final int DIALOG_CONNECTING = 8;
	private static final int DIALOG_CONFIRM_ACTION = 9;
	private static final int DIALOG_CONFIRM_CANCEL = 10;
	private static final int DIALOG_INFO = 11;
	private static final int DIALOG_ERROR = 12;
	private static final int DIALOG_CONFIG_PROMPT = 13;
	private static final int DIALOG_CONFIG_CONFIRM = 14;
	private static final int DIALOG_SAVING = 15;
	private static final int DIALOG_WARN_SAVE = 16;
	private static final int DIALOG_RETRY = 17;
	private static final int DIALOG_SCAN = 15;
	private static final int DIALOG_REMOVE_LOCK = 18;
	private static final int DIALOG_REMOVE_CONFIRM = 19;
	private static final int DIALOG_CHAIN_RESULT = 20;
	private static final int DIALOG_CHAIN_FAIL = 21;
	private static final int DIALOG_CHAIN_NOTICE = 23;

	private static final int MODE_LOCK = 1;
	private static final int MODE_UNLOCK = 2;
	private static final int MODE_SAVE = 3;
	private static final int MODE_SILENT = 4;

	/**
	 * Lock shown on this screen, static so listener classes and later instances share it. onCreate
	 * sets it only when the visit's consumer has at least one lock; onBackPressed, and
	 * uninstallLock when launched from home, reset it to null.
	 */
	public static Lock currentLock;
	/**
	 * Addresses handed to ConfigurationActivity as its device list; the read path in
	 * onOptionsItemSelected refills it with only the current lock's address, and scanForLocks
	 * empties it.
	 */
	public ArrayList addressList = new ArrayList<>();
	/**
	 * Locks found by a scan; when a cancelled configuration read returns, an empty list shows
	 * DIALOG_NOT_FOUND and a non-empty one is passed to startLockSearch.
	 */
	public Vector lockList = new Vector<>();
	/**
	 * Settings of a lock that is not device type 3; the legacy branch of saveSettings refuses to
	 * save while this is null, and scanForLocks and onBackPressed clear it.
	 */
	public static LockSettings lockConfig;
	private static ProgramVersion sharedSettings;
	/**
	 * Extra timing values for the legacy path, attached to the lock on save only when
	 * lockConfig.lockType is 2; updateVisibilityForType also reads hardCurrentBoostTime from it.
	 */
	private static LockTimings extendedLockConfig;

	/**
	 * Handler bound to this activity and exposed to other classes through getActionHandler.
	 */
	private final ActivityMessageHandler actionHandler = new ActivityMessageHandler(this);
	private Vibrator vibrator;
	private Visit visit;
	private Date visitDate;
	/**
	 * Foreground dispatch helper in visit mode; it is enabled in onResume and disabled in onPause,
	 * so it is active only while the screen is in front.
	 */
	private NfcForegroundHelper connectionMonitor;

	// BLE adapter
	private BluetoothAdapter bluetoothAdapter;

	// UI references
	private RadioButton lockTypeStandardRadio;
	private RadioButton lockTypeHoldRadio;
	private RadioButton lockTypeSilentRadio;
	private RadioButton lockTypeRemoteRadio;
	private RadioButton lockTypeTimedRadio;
	
	private RadioButton lockFlagOnRadio;
	private RadioButton lockFlagOffRadio;

	private EditText holdTimeField;
	private View timedOptionsPanel;

	private EditText silentFirstHourField;
	private EditText silentLastHourField;
	private View audioSilentPanel;

	private EditText batteryLevelField;
	private EditText highThresholdField;
	private EditText lowThresholdField;
	private View thresholdPanel;
	private EditText timeoutField;

	private RadioButton buttonSingleRadio;
	private RadioButton buttonDoubleRadio;
	private RadioButton buttonLongRadio;
	private RadioButton buttonHoldRadio;
	private View userButtonPanel;

	private Button unlockButton;
	private Button lockButton;
	private Button unlockCommandButton;
	private TextView serialNumberLabel;
	private TextView firmwareVersionLabel;

	private EditText descriptionField;
	private EditText blacklistAddressField;
	private Button configureButton;
	private Button requestConfigButton;

	// Progress dialog instances
	private ProgressDialog saveProgressDialog = null;
	/**
	 * Progress dialogs below are created in onCreateDialog and kept in fields so other classes can
	 * reach the shown instance through the getters.
	 */
	private ProgressDialog requestProgressDialog = null;
	/**
	 * Built for ID 15 with the scanning text and reached through getConfigProgress.
	 */
	private ProgressDialog configProgress;
	/**
	 * Set from outside through setOperationProgress; this class never creates it itself.
	 */
	private ProgressDialog operationProgress;

	// State flags
	private boolean resumed = false;
	/**
	 * Boxed flag that other classes read and write only through getConfirmed and setConfirmed.
	 */
	private Boolean confirmed = false;
	/**
	 * True when the launching intent carried lock_home. In that case, leaving through back or
	 * uninstall sets a RESULT_OK result whose extras tell the caller what changed.
	 */
	public boolean launchedFromHome = false;
	/**
	 * Set through setBatteryChanged; it makes the returned result carry batterychange.
	 */
	public boolean batteryChanged = false;
	/**
	 * Set through setKeyUpdated; it is reported as key_update on back only when batteryChanged is
	 * false.
	 */
	private boolean keyUpdated = false;
	/**
	 * While true, every onResume shows DIALOG_CONFIG_PROMPT without a current lock or
	 * DIALOG_CONFIG_CONFIRM with one; callers turn it off through setResumeDialogPending.
	 */
	private boolean resumeDialogPending = false;
	/**
	 * Index kept for other classes, read and written through getSelectedIndex and
	 * setSelectedIndex.
	 */
	private int selectedIndex = 0;

	private int lastLockType;
	private int lastVolume;
	private int lastHoldTime;
	private int lastSilentHour;
	private int lastFlags;
	private int lastButtonAction;
	private int lastSensorMode;
	private int lastLowBatteryMode;

	// Layout container references
	private View settingsPanel;
	private View volumePanel;
	private View configPanel;
	private View firmwareFeaturePanel;
	private View sensorPanel;
	private View silentPanel;
	private View mainPanel;
	private View blacklistPanel;
	private View lockKeyPanel;

	// Radio button groups
	private RadioButton audioOnRadio;
	private RadioButton audioOffRadio;
	private RadioButton flagOnRadio;
	private RadioButton flagOffRadio;
	private RadioButton magneticOnRadio;
	private RadioButton magneticOffRadio;
	private RadioButton lowBatterySoundOnRadio;
	private RadioButton lowBatterySoundOffRadio;
	private RadioButton lowBatteryLightOnRadio;

	// Additional UI references
	private int pendingConfigStatus;
	private RadioButton lowBatteryLightOffRadio;
	private TextView statusLabel;
	private CheckBox clearBlacklistCheck;
	private CheckBox keepHistoryCheck;
	private ImageView lockIconLeft;
	private ImageView lockStatusIcon;
	private Button chainConfigButton;

	/**
	 * Message for DIALOG_CONFIRM_ACTION, set through setDialogMessage; it is read when that dialog
	 * is first built, since onCreateDialog runs once per ID.
	 */
	private String dialogMessage;

	// Accessors used by the listeners and tasks of this screen

	public static EditText getTimeoutField(LockAdminVisitActivity activity)
	{
		return activity.timeoutField;
	}

	/**
	 * Queues a lock event message with event 2 and status 0 for the current lock, stamped with the
	 * current time and the user's personnel ID. Colons are removed from the address, so
	 * 01:23:45:67:89:AB is sent as 0123456789AB. Requires currentLock to be non-null.
	 */
	public static void sendLockEventMessage(LockAdminVisitActivity activity)
	{
		LockMessage message = new LockMessage();
		if (!TextUtils.isEmpty(currentLock.lockAddress))
			message.lockAddress = currentLock.lockAddress.replaceAll("[:]", "");
		message.lockEvent = 2;
		message.lockStatus = 0;
		message.time = AppIcon.formatDateTimeKey(AppIcon.now());
		message.personnelId = activity.getApp().getUser().personnelId;
		activity.getApp().getLockMessages().add(message);
	}

	public static BluetoothAdapter getBluetoothAdapter(LockAdminVisitActivity activity)
	{
		return activity.bluetoothAdapter;
	}

	public static ArrayList getAddressList(LockAdminVisitActivity activity)
	{
		return activity.addressList;
	}

	public static int getSelectedIndex(LockAdminVisitActivity activity)
	{
		return activity.selectedIndex;
	}

	public static void performLock(LockAdminVisitActivity activity)
	{
		activity.performLock();
	}

	public static void performUnlock(LockAdminVisitActivity activity)
	{
		activity.performUnlock();
	}

	public static void saveSettings(LockAdminVisitActivity activity)
	{
		activity.saveSettings();
	}

	public static Vibrator getVibrator(LockAdminVisitActivity a)
	{
		return a.vibrator;
	}

	/**
	 * True from onResume until the next onPause.
	 */
	public static boolean isActivityResumed(LockAdminVisitActivity activity)
	{
		return activity.resumed;
	}

	public static Vector getLockList(LockAdminVisitActivity activity)
	{
		return activity.lockList;
	}

	public static ProgressDialog getOperationProgress(LockAdminVisitActivity activity)
	{
		return activity.operationProgress;
	}

	public static EditText getBatteryLevelField(LockAdminVisitActivity activity)
	{
		return activity.batteryLevelField;
	}

	public static View getThresholdPanel(LockAdminVisitActivity activity)
	{
		return activity.thresholdPanel;
	}

	public static View getFirmwareFeaturePanel(LockAdminVisitActivity activity)
	{
		return activity.firmwareFeaturePanel;
	}

	public static RadioButton getLockFlagOnRadio(LockAdminVisitActivity activity)
	{
		return activity.lockFlagOnRadio;
	}

	public static RadioButton getLockFlagOffRadio(LockAdminVisitActivity activity)
	{
		return activity.lockFlagOffRadio;
	}

	public static TextView getStatusLabel(LockAdminVisitActivity activity)
	{
		return activity.statusLabel;
	}

	public static ImageView getLockIconLeft(LockAdminVisitActivity activity)
	{
		return activity.lockIconLeft;
	}

	public static ImageView getLockStatusIcon(LockAdminVisitActivity activity)
	{
		return activity.lockStatusIcon;
	}

	public static Button getConfigureButton(LockAdminVisitActivity activity)
	{
		return activity.configureButton;
	}

	public static Button getRequestConfigButton(LockAdminVisitActivity activity)
	{
		return activity.requestConfigButton;
	}

	public static Boolean getConfirmed(LockAdminVisitActivity activity)
	{
		return activity.confirmed;
	}

	public static ProgressDialog getRequestProgressDialog(LockAdminVisitActivity activity)
	{
		return activity.requestProgressDialog;
	}

	/**
	 * Stores the index and returns it, so a caller can assign and use the value in one expression.
	 */
	public static int setSelectedIndex(LockAdminVisitActivity activity, int selectedIndex)
	{
		activity.selectedIndex = selectedIndex;
		return selectedIndex;
	}

	public static ProgressDialog getConfigProgress(LockAdminVisitActivity activity)
	{
		return activity.configProgress;
	}

	/**
	 * Replaces the dialog that getOperationProgress hands out and returns the new one.
	 */
	public static ProgressDialog setOperationProgress(LockAdminVisitActivity activity, ProgressDialog progress)
	{
		activity.operationProgress = progress;
		return progress;
	}

	/**
	 * The static setters below replace shared lock state for every instance of this screen; each
	 * one returns its argument.
	 */
	public static LockTimings setExtendedLockConfig(LockTimings timings)
	{
		extendedLockConfig = timings;
		return timings;
	}

	public static LockSettings setLockConfig(LockSettings settings)
	{
		lockConfig = settings;
		return settings;
	}

	public static ProgramVersion setSharedSettings(ProgramVersion version)
	{
		sharedSettings = version;
		return version;
	}

	public static Boolean setConfirmed(LockAdminVisitActivity activity, Boolean confirmed)
	{
		activity.confirmed = confirmed;
		return confirmed;
	}

	public static String setDialogMessage(LockAdminVisitActivity activity, String message)
	{
		activity.dialogMessage = message;
		return message;
	}

	public static Lock setCurrentLock(Lock lock)
	{
		currentLock = lock;
		return lock;
	}

	public static void setStatusText(LockAdminVisitActivity activity, int viewId, CharSequence text)
	{
		activity.setStatusText(R.id.lock_id, text);
	}

	public static void startLockSearch(LockAdminVisitActivity activity, Vector locks)
	{
		activity.startLockSearch(locks);
	}

	public static void requestLockConfiguration(LockAdminVisitActivity activity, Lock lock)
	{
		activity.requestLockConfiguration(lock);
	}

	public static void registerLockInstallation(LockAdminVisitActivity activity, Lock lock, ServiceConsumer consumer)
	{
		activity.registerLockInstallation(lock, consumer);
	}

	public static boolean setBatteryChanged(LockAdminVisitActivity activity, boolean changed)
	{
		activity.batteryChanged = true;
		return true;
	}

	public static EditText getBlacklistAddressField(LockAdminVisitActivity activity)
	{
		return activity.blacklistAddressField;
	}

	public static void updateVisibilityForType(LockAdminVisitActivity activity, int type)
	{
		activity.updateVisibilityForType(type);
	}

	/**
	 * Controls whether onResume re-shows the configuration prompt; see resumeDialogPending.
	 */
	public static boolean setResumeDialogPending(LockAdminVisitActivity activity, boolean pending)
	{
		activity.resumeDialogPending = pending;
		return pending;
	}

	public static EditText getSilentFirstHourField(LockAdminVisitActivity activity)
	{
		return activity.silentFirstHourField;
	}

	public static Lock getCurrentLock()
	{
		return currentLock;
	}

	public static boolean setKeyUpdated(LockAdminVisitActivity activity, boolean updated)
	{
		activity.keyUpdated = true;
		return true;
	}

	public static EditText getSilentLastHourField(LockAdminVisitActivity activity)
	{
		return activity.silentLastHourField;
	}

	public static LockSettings getLockConfig()
	{
		return lockConfig;
	}

	public static ProgramVersion getSharedSettings()
	{
		return sharedSettings;
	}

	public static ActivityMessageHandler getActionHandler(LockAdminVisitActivity activity)
	{
		return activity.actionHandler;
	}

	public static LockTimings getExtendedLockConfig()
	{
		return extendedLockConfig;
	}

	public static Visit getVisit(LockAdminVisitActivity activity)
	{
		return activity.visit;
	}

	public static View getTimedOptionsPanel(LockAdminVisitActivity activity)
	{
		return activity.timedOptionsPanel;
	}

	public static RadioButton getLockTypeHoldRadio(LockAdminVisitActivity activity)
	{
		return activity.lockTypeHoldRadio;
	}

	public static RadioButton getLockTypeStandardRadio(LockAdminVisitActivity activity)
	{
		return activity.lockTypeStandardRadio;
	}

	public static RadioButton getLockTypeSilentRadio(LockAdminVisitActivity activity)
	{
		return activity.lockTypeSilentRadio;
	}

	public static RadioButton getLockTypeRemoteRadio(LockAdminVisitActivity activity)
	{
		return activity.lockTypeRemoteRadio;
	}

	public static Button getChainConfigButton(LockAdminVisitActivity activity)
	{
		return activity.chainConfigButton;
	}

	public static EditText getHoldTimeField(LockAdminVisitActivity activity)
	{
		return activity.holdTimeField;
	}

	public static RadioButton getLockTypeTimedRadio(LockAdminVisitActivity activity)
	{
		return activity.lockTypeTimedRadio;
	}

	public static View getAudioSilentPanel(LockAdminVisitActivity activity)
	{
		return activity.audioSilentPanel;
	}

	public static Button getUnlockButton(LockAdminVisitActivity activity)
	{
		return activity.unlockButton;
	}

	public static Button getLockButton(LockAdminVisitActivity activity)
	{
		return activity.lockButton;
	}

	public static Button getUnlockCommandButton(LockAdminVisitActivity activity)
	{
		return activity.unlockCommandButton;
	}

	public static TextView getSerialNumberLabel(LockAdminVisitActivity activity)
	{
		return activity.serialNumberLabel;
	}

	public static TextView getFirmwareVersionLabel(LockAdminVisitActivity activity)
	{
		return activity.firmwareVersionLabel;
	}

	public static RadioButton getFlagOnRadio(LockAdminVisitActivity activity)
	{
		return activity.flagOnRadio;
	}

	public static RadioButton getFlagOffRadio(LockAdminVisitActivity activity)
	{
		return activity.flagOffRadio;
	}

	public static RadioButton getAudioOnRadio(LockAdminVisitActivity activity)
	{
		return activity.audioOnRadio;
	}

	public static RadioButton getAudioOffRadio(LockAdminVisitActivity activity)
	{
		return activity.audioOffRadio;
	}

	public static EditText getHighThresholdField(LockAdminVisitActivity activity)
	{
		return activity.highThresholdField;
	}

	public static int getPendingConfigStatus(LockAdminVisitActivity activity)
	{
		return activity.pendingConfigStatus;
	}

	public static void setPendingConfigStatus(LockAdminVisitActivity activity, int status)
	{
		activity.pendingConfigStatus = status;
	}

	public static EditText getLowThresholdField(LockAdminVisitActivity activity)
	{
		return activity.lowThresholdField;
	}

	/**
	 * Shows the text in the given view, or a placeholder when it is empty.
	 */
	private void setStatusText(int viewId, CharSequence text)
	{
		TextView label = (TextView) findViewById(viewId);

		if ((text != null) && (text.length() > 0))
			label.setText(text);
		else
			label.setText(R.string.texts_missing);
	}

	/**
	 * Applies the same placeholder rule as setStatusText to the given view.
	 */
	private void setStatusTextWithPadding(int viewId, CharSequence text, int padding)
	{
		TextView labelNumber = (TextView) findViewById(viewId);

		if ((text != null) && (text.length() > 0))
			labelNumber.setText(text);
		else
			labelNumber.setText(R.string.texts_missing);
	}

	/**
	 * Builds the screen in this order: the NFC helper and launch flag, the Bluetooth adapter, the
	 * current lock from the visit, the layout and view lookups, listeners, initial visibility,
	 * tabs and labels, and finally the tab to open. The layout must be set by
	 * ActivityHeaderHelper.setupScreen before any findViewById call, or the lookups return null.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		connectionMonitor = new NfcForegroundHelper(this, NfcForegroundHelper.MODE_VISIT);

		final Intent launchIntent = getIntent();
		// lock_home defaults to false, so a plain launch leaves no result for the caller.
		if (launchIntent != null)
			launchedFromHome = launchIntent.getBooleanExtra("lock_home", false);

		final PackageManager pm = getPackageManager();
		// Devices with Bluetooth LE get the adapter from BluetoothManager, and others fall back to
		// the default adapter, which is null where there is no Bluetooth. Later checks only block
		// on an adapter that exists and is disabled.
		if (pm.hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE))
		{
			final BluetoothManager btManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
			bluetoothAdapter = btManager.getAdapter();
		}
		else
		{
			bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		}

		// Only the first LockInfo of the consumer becomes the current lock; with no locks,
		// currentLock keeps whatever value the static field already held.
		if (getApp() != null && getApp().currentVisit != null && getApp().currentVisit.consumer != null)
		{
			final Vector lockInfos = getApp().currentVisit.consumer.locks;
			if (lockInfos != null && lockInfos.size() > 0)
			{
				currentLock = new Lock((LockInfo) lockInfos.firstElement());
			}
		}

		// setupScreen installs the lock_admin_visit layout; every findViewById below depends on it
		// having run first.
		ActivityHeaderHelper.setupScreen(R.layout.lock_admin_visit, this, getApp());
		visit = getApp().currentVisit;

		if (visit != null && visit.consumer != null)
			ActivityHeaderHelper.setTitle(this, visit.consumer.getName());

		vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);

		chainConfigButton = (Button) findViewById(R.id.texts_predicted_distribution);
		// Hidden until a loaded lock reports lock_type 4 or product_id 8.
		chainConfigButton.setVisibility(View.GONE);

		mainPanel = findViewById(R.id.lock_main);
		descriptionField = (EditText) findViewById(R.id.texts_sdt_money);
		lockKeyPanel = findViewById(R.id.lock_key_panel);
		flagOffRadio = (RadioButton) findViewById(R.id.lock_left);
		flagOnRadio = (RadioButton) findViewById(R.id.lock_right);
		flagOffRadio.invalidate();
		flagOnRadio.invalidate();

		settingsPanel = findViewById(R.id.lock_settings_panel);
		statusLabel = (TextView) findViewById(R.id.lock_label);
		lockTypeStandardRadio = (RadioButton) findViewById(R.id.lock_mode_a);
		lockTypeHoldRadio = (RadioButton) findViewById(R.id.lock_mode_b);
		lockTypeSilentRadio = (RadioButton) findViewById(R.id.lock_silent);
		lockTypeRemoteRadio = (RadioButton) findViewById(R.id.lock_remote);
		lockTypeTimedRadio = (RadioButton) findViewById(R.id.lock_timed);

		timedOptionsPanel = findViewById(R.id.lock_timed_panel);
		holdTimeField = (EditText) findViewById(R.id.lock_threshold);

		volumePanel = findViewById(R.id.lock_volume_panel);
		audioOnRadio = (RadioButton) findViewById(R.id.lock_audio_on);
		audioOffRadio = (RadioButton) findViewById(R.id.lock_audio_off);

		audioSilentPanel = findViewById(R.id.lock_silent_hours_panel);
		silentFirstHourField = (EditText) findViewById(R.id.lock_silent_start);
		silentLastHourField = (EditText) findViewById(R.id.lock_silent_end);

		configPanel = findViewById(R.id.lock_config_panel);
		highThresholdField = (EditText) findViewById(R.id.lock_high_threshold);
		lowThresholdField = (EditText) findViewById(R.id.lock_low_threshold);
		thresholdPanel = findViewById(R.id.lock_timeout_panel);
		timeoutField = (EditText) findViewById(R.id.lock_timeout);
		firmwareFeaturePanel = findViewById(R.id.lock_firmware_panel);
		lockFlagOnRadio = (RadioButton) findViewById(R.id.lock_touch_sensor);
		lockFlagOffRadio = (RadioButton) findViewById(R.id.lock_leakage_current);

		sensorPanel = findViewById(R.id.lock_sensor_panel);
		magneticOnRadio = (RadioButton) findViewById(R.id.lock_magnet_on);
		magneticOffRadio = (RadioButton) findViewById(R.id.lock_magnet_off);

		userButtonPanel = findViewById(R.id.lock_user_button_panel);

		buttonSingleRadio = (RadioButton) findViewById(R.id.lock_user_button_1);
		buttonDoubleRadio = (RadioButton) findViewById(R.id.lock_user_button_2);
		buttonLongRadio = (RadioButton) findViewById(R.id.lock_user_button_3);
		buttonHoldRadio = (RadioButton) findViewById(R.id.lock_user_button_4);

		silentPanel = findViewById(R.id.lock_silent_panel);
		lowBatterySoundOnRadio = (RadioButton) findViewById(R.id.lock_low_batt_sound_on);
		lowBatterySoundOffRadio = (RadioButton) findViewById(R.id.lock_low_batt_sound_off);
		lowBatteryLightOnRadio = (RadioButton) findViewById(R.id.lock_low_batt_light_on);
		lowBatteryLightOffRadio = (RadioButton) findViewById(R.id.lock_low_batt_light_off);
		batteryLevelField = (EditText) findViewById(R.id.lock_warning_level);

		blacklistPanel = findViewById(R.id.lock_blacklist_panel);
		blacklistAddressField = (EditText) findViewById(R.id.lock_blacklist_mac);
		clearBlacklistCheck = (CheckBox) findViewById(R.id.lock_blacklist_clear);

		keepHistoryCheck = (CheckBox) findViewById(R.id.lock_audit_save);

		serialNumberLabel = (TextView) findViewById(R.id.lock_serial);
		firmwareVersionLabel = (TextView) findViewById(R.id.lock_version);

		configureButton = (Button) findViewById(R.id.lock_config_button);
		requestConfigButton = (Button) findViewById(R.id.lock_request_button);

		unlockButton = (Button) findViewById(R.id.lock_mode_one_button);
		lockButton = (Button) findViewById(R.id.lock_mode_three_button);
		unlockCommandButton = (Button) findViewById(R.id.lock_mode_two_button);

		lockIconLeft = (ImageView) findViewById(R.id.lock_icon_left);
		lockStatusIcon = (ImageView) findViewById(R.id.lock_status_icon);

		// Listener objects live in their own classes and receive this activity, reaching its
		// private fields through the static accessors above.
		clearBlacklistCheck.setOnCheckedChangeListener(new LockAdminToggleListener(this));

		silentFirstHourField.addTextChangedListener(new FirstHourTextWatcher(this));

		silentLastHourField.addTextChangedListener(new LastHourTextWatcher(this));

		chainConfigButton.setOnClickListener(new ShowInfoClickListener(this));

		lockIconLeft.setOnClickListener(new GetNewKeyClickListener(this));

		unlockButton.setOnClickListener(new ModeOneClickListener(this));
		lockButton.setOnClickListener(new ModeTwoClickListener(this));
		unlockCommandButton.setOnClickListener(new ModeThreeClickListener(this));

		// All settings panels start hidden; updateSettingsVisibility and updateVisibilityForType
		// reveal the ones that fit the lock once its settings are read.
		mainPanel.setVisibility(View.GONE);
		settingsPanel.setVisibility(View.GONE);
		timedOptionsPanel.setVisibility(View.GONE);
		audioSilentPanel.setVisibility(View.GONE);
		firmwareFeaturePanel.setVisibility(View.GONE);
		sensorPanel.setVisibility(View.GONE);
		userButtonPanel.setVisibility(View.GONE);
		silentPanel.setVisibility(View.GONE);
		blacklistPanel.setVisibility(View.GONE);
		keepHistoryCheck.setVisibility(View.GONE);

		// These check listeners stay attached, so the setChecked calls made later in
		// onActivityResult also fire them.
		lockTypeRemoteRadio.setOnCheckedChangeListener(new LockTypeCheckedListener(this));

		lockTypeSilentRadio.setOnCheckedChangeListener(new LockAdminModeAListener(this));
		lockTypeStandardRadio.setOnCheckedChangeListener(new LockAdminModeBListener(this));

		lockTypeHoldRadio.setOnCheckedChangeListener(new ManualModeCheckListener(this));
		lockTypeTimedRadio.setOnCheckedChangeListener(new AutoModeCheckListener(this));

		audioOnRadio.setOnCheckedChangeListener(new VisibilityToggleListener(this));

		configureButton.setOnClickListener(new ShowDialog10ClickListener(this));

		requestConfigButton.setOnClickListener(new ShareInfoClickListener(this));

		// A lock with a name shows that name, but a lock without a key overwrites the label with a
		// fixed resource text and hides the key icon. With no lock, the label gets a single space,
		// which is non-empty and so avoids the missing placeholder.
		if (currentLock != null)
		{
			if (!TextUtils.isEmpty(currentLock.deviceName))
				setStatusText(R.id.lock_id, currentLock.deviceName);

			if (!currentLock.hasLockKey())
			{
				setStatusText(R.id.lock_id, getText(R.string.TDL_ryhmat));
				lockIconLeft.setVisibility(View.INVISIBLE);
			}
		}
		else
		{
			setStatusText(R.id.lock_id, " ");
			lockIconLeft.setVisibility(View.INVISIBLE);
		}

		// The status tab is always tab 0; the configuration tab, added below only with primary
		// access, becomes tab 1.
		final TabHost tabHost = getTabHost();

		tabHost.addTab(tabHost.newTabSpec(getText(R.string.texts_lkvt).toString())
				.setIndicator(getText(R.string.texts_lkvt))
				.setContent(R.id.lock_tab_status));

		// The location label joins the consumer's address and city with a comma and a space.
		if (visit != null && visit.consumer != null)
		{
			setStatusText(R.id.lock_location,
					visit.consumer.address + ", "
							+ visit.consumer.city);
		}

		// The serial and firmware labels fall back to the missing placeholder when the lock or its
		// value is absent.
		if (currentLock != null && !TextUtils.isEmpty(currentLock.serialNumber))
			serialNumberLabel.setText(currentLock.serialNumber);
		else
			serialNumberLabel.setText(R.string.texts_missing);

		if (currentLock != null && !TextUtils.isEmpty(currentLock.installedVersion))
		{
			// Versions longer than 6 characters that contain NEC show only the text after the last
			// NEC, up to the next underscore or to the end when there is none. For ABNEC123_X the
			// marker is at 2 and the underscore at 8, so substring(5, 8) shows 123.
			if (currentLock.installedVersion.length() > 6
					&& currentLock.installedVersion.contains("NEC"))
			{
				final StringBuilder versionBuilder = new StringBuilder(
						currentLock.installedVersion);
				final int markerIdx = versionBuilder.lastIndexOf("NEC");
				final int endIdx = versionBuilder.indexOf("_", markerIdx);
				final String trimmedVersion = versionBuilder.substring(markerIdx + 3,
						endIdx < 0 ? versionBuilder.length() : endIdx);
				firmwareVersionLabel.setText(trimmedVersion);
			}
			else
				firmwareVersionLabel.setText(currentLock.installedVersion);
		}
		else
			firmwareVersionLabel.setText(R.string.texts_missing);

		// Without primary access, the configuration content is hidden, never added as a tab, and
		// the configure button is removed.
		if (getApp().hasPrimaryAccess())
		{
			tabHost.addTab(
					tabHost.newTabSpec(getText(R.string.texts_hhtfirmware).toString())
							.setIndicator(getText(R.string.texts_hhtfirmware))
							.setContent(R.id.lock_tab_config));
		}
		else
		{
			findViewById(R.id.lock_tab_config).setVisibility(View.INVISIBLE);
			configureButton.setVisibility(View.GONE);
		}

		// With a lock, the screen opens on the status tab. Without one, a user with primary access
		// lands on the configuration tab with the configuration prompt and the three mode buttons
		// shown, and any other user stays on the status tab.
		if (currentLock != null)
		{
			// isLockActive only picks the status icon image; lockIconLeft ends up invisible in
			// both branches.
			if (isLockActive(currentLock))
			{
				lockStatusIcon.setBackgroundResource(R.drawable.u_lock_tri);
				lockIconLeft.setVisibility(View.INVISIBLE);
			}
			else
			{
				lockStatusIcon.setBackgroundResource(R.drawable.u_lock_stop);
				lockIconLeft.setVisibility(View.INVISIBLE);
			}

			tabHost.setCurrentTab(0);
		}
		else if (getApp().hasPrimaryAccess())
		{
			tabHost.setCurrentTab(1);

			showDialog(DIALOG_CONFIG_PROMPT);

			unlockButton.setVisibility(View.VISIBLE);
			lockButton.setVisibility(View.VISIBLE);
			unlockCommandButton.setVisibility(View.VISIBLE);
		}

		// A consumer whose locks vector is null gets no configure or request buttons, and the
		// status icon shows the stop image.
		if (visit != null && visit.consumer != null)
		{
			if (visit.consumer.locks == null)
			{
				configureButton.setVisibility(View.GONE);
				requestConfigButton.setVisibility(View.GONE);
				lockStatusIcon.setBackgroundResource(R.drawable.u_lock_stop);
			}
		}

		// Attached after the initial tab is set, so that setCurrentTab call does not reach
		// TabChangeListener.
		tabHost.setOnTabChangedListener(new TabChangeListener(this));

		// Tab heights are scaled once all tabs have been added.
		TabStyle.scaleTabHeights(getTabWidget());
	}

	/**
	 * Paired with onResume: the resumed flag and foreground dispatch are both on only while the
	 * screen is in front.
	 */
	@Override
	public void onPause()
	{
		super.onPause();

		resumed = false;
		connectionMonitor.disableForegroundDispatch();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * Marks the screen as resumed and sends a logged-out user to LoginActivity, finishing this
	 * screen. Otherwise it enables NFC dispatch, re-shows a pending configuration prompt, and
	 * refreshes the settings views when admin mode is on and settings are loaded.
	 */
	@Override
	public void onResume()
	{
		super.onResume();

		resumed = true;

		// Returning here skips enabling foreground dispatch, and finish ends this screen so that
		// the login screen takes over.
		if (!getApp().isLoggedIn())
		{
			startActivity(new Intent(this, LoginActivity.class));
			finish();
			return;
		}

		// Clears the app-wide visitResumePending flag once this visit screen is in front.
		getApp().visitResumePending = false;

		connectionMonitor.enableForegroundDispatch();

		if (resumeDialogPending)
		{
			if (currentLock == null)
				showDialog(DIALOG_CONFIG_PROMPT);
			else
				showDialog(DIALOG_CONFIG_CONFIRM);
		}

		// Views are refreshed only in lock admin mode and only when legacy settings were loaded;
		// RefreshViewsRunnable runs on the UI thread.
		if (getApp().settings.isLockAdminMode())
		{
			if (lockConfig != null)
				runOnUiThread(new RefreshViewsRunnable(this));
		}
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		if (visit != null)
			visit.isFinished();
	}

	/**
	 * Builds the dialog for a showDialog ID. Progress dialog cases also store the instance in a
	 * field. Most dialogs are non-cancelable, so only their buttons or code close them.
	 */
	@Override
	protected Dialog onCreateDialog(int dialogId)
	{
		Dialog result = null;
		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		switch (dialogId)
		{
			// With Bluetooth off, the only way out is the OK button, handled by
			// EnableBluetoothClickListener.
			case DIALOG_BLUETOOTH_OFF:
				builder.setMessage(getText(R.string.TDDS)).setCancelable(false)
						.setPositiveButton(getText(R.string.common_ok),
								new EnableBluetoothClickListener(this));

				result = builder.create();
				break;

			case DIALOG_SEARCHING:
				saveProgressDialog = new ProgressDialog(this);
				saveProgressDialog.setTitle("");
				saveProgressDialog.setMessage(getText(R.string.texts_save));
				saveProgressDialog.setCanceledOnTouchOutside(false);
				saveProgressDialog.setCancelable(false);

				result = saveProgressDialog;
				break;

			case DIALOG_CONNECTING:
				requestProgressDialog = new ProgressDialog(this);
				requestProgressDialog.setTitle("");
				requestProgressDialog.setMessage(getText(R.string.texts_connecting));
				requestProgressDialog.setCanceledOnTouchOutside(false);
				requestProgressDialog.setCancelable(false);

				result = requestProgressDialog;
				break;

			case DIALOG_LOCK_WARNING:
				builder.setMessage(getText(R.string.lock_volatile)).setCancelable(true)
						.setPositiveButton(getText(R.string.common_ok),
								new SkipDialogClickListener(this));

				result = builder.create();
				break;

			case DIALOG_UNLOCK_WARNING:
				builder.setMessage(getText(R.string.lock_fresh)).setCancelable(true)
						.setPositiveButton(getText(R.string.common_ok),
								new NoOpDialogClickListener(this));

				result = builder.create();
				break;

			case DIALOG_NOT_FOUND:
				builder.setMessage(getText(R.string.lock_cert)).setCancelable(true)
						.setPositiveButton(getText(R.string.common_ok),
								new IdleDialogClickListener(this));

				result = builder.create();
				break;

			// Shown by onResume when a prompt is pending and a lock is set; outside touches are
			// ignored, so a button must be chosen.
			case DIALOG_CONFIG_CONFIRM:
				builder.setTitle(getText(R.string.texts_modify_serial))
						.setMessage(getText(R.string.lock_config_prompt))
						.setCancelable(false)
						.setPositiveButton(getText(R.string.common_continue),
								new StartConfigurationClickListener(this))
						.setNegativeButton(getText(R.string.common_no),
								new ResetTabClickListener(this));

				result = builder.create();
				result.setCanceledOnTouchOutside(false);
				break;

			// Shown from onCreate and onResume when there is no current lock. It has the same
			// message as DIALOG_CONFIG_CONFIRM but a different title and different button
			// listeners.
			case DIALOG_CONFIG_PROMPT:
				builder.setTitle(getText(R.string.texts_edit_bitmap))
						.setMessage(getText(R.string.lock_config_prompt))
						.setCancelable(false)
						.setPositiveButton(getText(R.string.common_continue),
								new RunBleTestClickListener(this))
						.setNegativeButton(getText(R.string.common_no),
								new ResetTabOnCancelClickListener(this));

				result = builder.create();
				result.setCanceledOnTouchOutside(false);
				break;

			case DIALOG_CONFIRM_CANCEL:
				builder.setTitle(getText(R.string.texts_simulate_ant_payback))
						.setMessage(getText(R.string.CANCELMESSAGE))
						.setCancelable(false)
						.setPositiveButton(getText(R.string.common_yes),
								new UninstallLockClickListener(this))
						.setNegativeButton(getText(R.string.common_no),
								new CancelDialogClickListener(this));

				result = builder.create();
				result.setCanceledOnTouchOutside(false);
				break;

			// Built from dialogMessage, so that field must be set through setDialogMessage before
			// the first showDialog of this ID.
			case DIALOG_CONFIRM_ACTION:
				builder.setTitle(getText(R.string.texts_review))
						.setMessage(dialogMessage)
						.setCancelable(false)
						.setPositiveButton(getText(R.string.common_yes),
								new ConfirmRemoveDialogClickListener(this))
						.setNegativeButton(getText(R.string.common_no),
								new RemoveDialogClickListener(this));

				result = builder.create();
				result.setCanceledOnTouchOutside(false);
				break;

			case DIALOG_INFO:
				builder.setMessage(getText(R.string.texts_block))
						.setCancelable(false)
						.setPositiveButton(getText(R.string.common_ok),
								new DismissDialogClickListener(this));

				result = builder.create();
				break;

			// The only case for ID 15, which both DIALOG_SAVING and DIALOG_SCAN name, so
			// showDialog with either lands here and gets configProgress.
			case DIALOG_SAVING:
				configProgress = new ProgressDialog(this);
				configProgress.setTitle("");
				configProgress.setMessage(getText(R.string.texts_scanning));
				configProgress.setCanceledOnTouchOutside(false);
				configProgress.setCancelable(false);
				result = configProgress;
				break;

			case DIALOG_RETRY:
				builder.setMessage(getText(R.string.lock_see))
						.setCancelable(true)
						.setPositiveButton(getText(R.string.common_ok),
								new SilentDialogClickListener(this));

				result = builder.create();
				break;

			case DIALOG_WARN_SAVE:
				builder.setTitle(getText(R.string.texts_network))
						.setMessage(getText(R.string.lock_hold))
						.setCancelable(true)
						.setPositiveButton(getText(R.string.common_ok),
								new PassDialogClickListener(this));

				result = builder.create();
				break;

			// Its only button goes to FinishActivityClickListener; back and outside touches do not
			// dismiss it.
			case DIALOG_ERROR:
				builder.setMessage(getText(R.string.lock_paired))
						.setCancelable(false)
						.setPositiveButton(
								getText(R.string.common_ok),
								new FinishActivityClickListener(this));

				result = builder.create();
				break;

			// Confirmation before a chain operation; it is not cancelable, so one of its two
			// buttons must be pressed.
			case DIALOG_REMOVE_LOCK:
				builder.setTitle(getText(R.string.texts_chain))
						.setMessage(
								getText(R.string.DIALOG_CHAIN_MESSAGE))
						.setCancelable(false)
						.setPositiveButton(getText(R.string.texts_chain_confirm),
								new StartLockChainClickListener(this))
						.setNegativeButton(getText(R.string.common_no),
								new CloseDialogClickListener(this));

				result = builder.create();
				result.setCanceledOnTouchOutside(false);
				break;

			case DIALOG_REMOVE_CONFIRM:
				builder.setMessage(getText(R.string.texts_dark_period))
						.setCancelable(false)
						.setPositiveButton(getText(R.string.common_ok),
								new HideDialogClickListener(this));

				result = builder.create();
				break;

			case DIALOG_CHAIN_RESULT:
				builder.setMessage(
						getText(R.string.dialog_chain_operation_successfull))
						.setCancelable(false)
						.setPositiveButton(getText(R.string.common_ok),
								new PassiveDialogClickListener(this));

				result = builder.create();
				break;

			// Offers a retry through SelectActionClickListener or declining through
			// QuietDialogClickListener, and ignores outside touches.
			case DIALOG_CHAIN_FAIL:
				builder.setMessage(getText(R.string.test_ble))
						.setCancelable(false)
						.setPositiveButton(getText(R.string.texts_retry),
								new SelectActionClickListener(this)
						)
						.setNegativeButton(getText(R.string.common_no),
								new QuietDialogClickListener(this)
						);

				result = builder.create();
				result.setCanceledOnTouchOutside(false);
				break;

			case DIALOG_CHAIN_NOTICE:
				builder.setMessage(
						getText(R.string.dialog_chain_issue))
						.setCancelable(true)
						.setPositiveButton(getText(R.string.common_ok),
								new IgnoreDialogClickListener(this)
						);

				result = builder.create();
				break;
		}

		// Stays null for IDs without a case, and showDialog rejects a null dialog by throwing.
		return result;
	}

	/**
	 * Handles results from ConfigurationActivity and LockChainActivity, first by result code and
	 * then by request code; REQUEST_EXCEPTION results and other codes pass without action.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data)
	{
		switch (resultCode)
		{
			case Activity.RESULT_OK:
				// The OK configuration branch reads data without a null check, so a RESULT_OK from
				// ConfigurationActivity must come with an intent.
				if (requestCode == REQUEST_CONFIGURATION)
				{

					int action = data.getIntExtra("configurationaction", 0);
					// Action 28 is the write path started by saveSettings: the lock's serial,
					// firmware and values are refreshed from the result, and the installation is
					// registered for the visit's consumer.
					if (action == 28)
					{
						String address = data.getStringExtra(LockUtils.lockAddressKey);
						GenericValues values = (GenericValues)
								data.getSerializableExtra("configurationValues");
						// When no lock is set yet, a new Lock is built from the returned address.
						if (currentLock == null)
							currentLock = new Lock(address, 3);
						currentLock.serialNumber = values.serialNumber;
						currentLock.installedVersion = values.firmware;
						currentLock.setBleGenericValues(values);
						// Chain configuration is offered only for lock_type 4 or product_id 8.
						if (values.lock_type == 4
								|| values.product_id == 8)
							chainConfigButton.setVisibility(View.VISIBLE);
						else
							chainConfigButton.setVisibility(View.GONE);
						// Registration uses the app's current visit consumer, so a visit with a
						// consumer must be active.
						registerLockInstallation(currentLock, getApp().currentVisit.consumer);
						Toast.makeText(getApplicationContext(), R.string.Register_success, Toast.LENGTH_SHORT).show();
					} else
					{
						// Any other action is a settings read: the returned values are stored on
						// the lock and copied into the widgets. A field holding -1 was not
						// reported, and its widget is left as it was.
						GenericValues values = (GenericValues)
								data.getSerializableExtra("configurationValues");
						String address = data.getStringExtra(LockUtils.lockAddressKey);
						if (currentLock == null)
							currentLock = new Lock(address, 3);
						if (values.lock_type == 4
								|| values.product_id == 8)
							chainConfigButton.setVisibility(View.VISIBLE);
						else
							chainConfigButton.setVisibility(View.GONE);
						currentLock.setBleGenericValues(values);
						if (values.audio_silent_first_hour != -1)
							silentFirstHourField.setText(String
									.valueOf(values.audio_silent_first_hour));

						if (values.audio_silent_last_hour != -1)
							silentLastHourField.setText(String
									.valueOf(values.audio_silent_last_hour));

						if (values.audio_on != -1)
						{
							if (values.audio_on == 1)
							{
								audioOnRadio.setChecked(true);
								audioOffRadio.setChecked(false);
							} else
							{
								audioOnRadio.setChecked(false);
								audioOffRadio.setChecked(true);
							}
						}

						// Hold time is always written: a value of 0 or less shows 3, while 5 shows
						// 5.
						if (values.lock_hold_time_s <= 0)
							holdTimeField.setText("3");
						else
							holdTimeField.setText("" + values.lock_hold_time_s);

						// lock_type maps to exactly one checked radio: 0 standard, 1 silent, 2
						// hold, 3 timed and 4 remote. The timed options panel shows only for 2 and
						// 3, other values leave the radios untouched, and saveSettings uses the
						// reverse mapping.
						if (values.lock_type != -1)
						{
							if (values.lock_type == 0)
							{
								lockTypeStandardRadio.setChecked(true);
								lockTypeHoldRadio.setChecked(false);
								lockTypeSilentRadio.setChecked(false);
								lockTypeRemoteRadio.setChecked(false);
								lockTypeTimedRadio.setChecked(false);
								timedOptionsPanel.setVisibility(View.GONE);
							} else if (values.lock_type == 1)
							{
								lockTypeStandardRadio.setChecked(false);
								lockTypeHoldRadio.setChecked(false);
								lockTypeSilentRadio.setChecked(true);
								lockTypeRemoteRadio.setChecked(false);
								lockTypeTimedRadio.setChecked(false);
								timedOptionsPanel.setVisibility(View.GONE);
							} else if (values.lock_type == 2)
							{
								lockTypeStandardRadio.setChecked(false);
								lockTypeHoldRadio.setChecked(true);
								lockTypeSilentRadio.setChecked(false);
								lockTypeRemoteRadio.setChecked(false);
								lockTypeTimedRadio.setChecked(false);
								timedOptionsPanel.setVisibility(View.VISIBLE);
							} else if (values.lock_type == 3)
							{
								lockTypeStandardRadio.setChecked(false);
								lockTypeHoldRadio.setChecked(false);
								lockTypeSilentRadio.setChecked(false);
								lockTypeRemoteRadio.setChecked(false);
								lockTypeTimedRadio.setChecked(true);
								timedOptionsPanel.setVisibility(View.VISIBLE);
							} else if (values.lock_type == 4)
							{
								lockTypeStandardRadio.setChecked(false);
								lockTypeHoldRadio.setChecked(false);
								lockTypeSilentRadio.setChecked(false);
								lockTypeRemoteRadio.setChecked(true);
								lockTypeTimedRadio.setChecked(false);
								timedOptionsPanel.setVisibility(View.GONE);
							}
						}

						if (values.magnetic_sensor_on != -1)
						{
							if (values.magnetic_sensor_on == 0)
							{
								magneticOnRadio.setChecked(false);
								magneticOffRadio.setChecked(true);
							} else
							{
								magneticOnRadio.setChecked(true);
								magneticOffRadio.setChecked(false);
							}
						}

						// The group is cleared first so only the reported action ends up checked;
						// values outside 0 to 3 leave the group with nothing checked.
						if (values.user_button_action != -1)
						{
							((RadioGroup) findViewById(R.id.lock_user_button_group)).clearCheck();
							switch (values.user_button_action)
							{
								case 0:
									buttonSingleRadio.setChecked(true);
									break;
								case 1:
									buttonDoubleRadio.setChecked(true);
									break;
								case 2:
									buttonLongRadio.setChecked(true);
									break;
								case 3:
									buttonHoldRadio.setChecked(true);
									break;
							}
						}
						if (values.lock_flags != -1)
						{
							// Bit 0 of lock_flags drives flagOnRadio and flagOffRadio; flags 3
							// checks flagOnRadio and flags 2 checks flagOffRadio. Bit 1 is read
							// later in updateSettingsVisibility.
							if ((values.lock_flags & 1) == 1)
							{
								flagOnRadio.setChecked(true);
								flagOffRadio.setChecked(false);
							} else
							{
								flagOnRadio.setChecked(false);
								flagOffRadio.setChecked(true);
							}
						}
						if (!TextUtils.isEmpty(values.serialNumber))
							serialNumberLabel.setText(values.serialNumber);

						// A reported battery level is shown read-only, with the field disabled so
						// it cannot be edited.
						if (values.battery_level_mv != -1)
						{
							batteryLevelField.setText(String
									.valueOf(values.battery_level_mv));
							batteryLevelField.setEnabled(false);
							batteryLevelField.setClickable(false);
							batteryLevelField.invalidate();
						}
						// Firmware replaces the label only when both svn and firmware are present,
						// and it shows the full firmware string without the NEC trimming done in
						// onCreate.
						if (!TextUtils.isEmpty(values.svn)
								&& !TextUtils.isEmpty(values.firmware))
						{
							firmwareVersionLabel.setText(values.firmware);
							firmwareVersionLabel.invalidate();
						}
						// Each low-battery warning comes from its own helper getter on the values
						// and checks one of its two radios.
						if (values.low_battery_warning != -1)
						{
							if (values.getlowBattLightWarning())
								lowBatteryLightOnRadio.setChecked(true);
							else
								lowBatteryLightOffRadio.setChecked(true);
							if (values.getlowBattSoundWarning())
								lowBatterySoundOnRadio.setChecked(true);
							else
								lowBatterySoundOffRadio.setChecked(true);
						}

						// Reveals the device-type-3 panels, which read the values just stored on
						// the lock, then switches to tab 1.
						updateSettingsVisibility(3);
						getTabHost().setCurrentTab(1);
					}
				} else if (requestCode == REQUEST_CHAIN && data != null)
				{
					// Chain results come back with the requested operation, 21 for unlock or 22
					// for lock, and a BleConfigurationValues with battery and status readings;
					// nothing happens without that object.
					int operation = data.getIntExtra(
							LockChainActivity.EXTRA_LOCK_OPERATION, 0);
					BleConfigurationValues result = (BleConfigurationValues) data
							.getSerializableExtra(LockChainActivity.EXTRA_BATTERY_OBJECT);
					if (result != null)
					{
						MessageLog.log(result.toString());
						// Operation 3 shows DIALOG_CHAIN_RESULT; 21 and 22 show nothing here.
						if (operation == 3)
							showDialog(DIALOG_CHAIN_RESULT);

						// When lock messages are enabled, the readings are queued as a lock
						// message; a non-zero warning field is copied, and zero leaves the message
						// default.
						if (getApp().settings.lockMessageEnabled)
						{
							LockMessage message = new LockMessage();
							message.batteryCode = result.battery_state;
							message.batteryStatus = result.batteryVoltage_mv;
							message.resultCode = result.status;
							message.currentDraw = result.energyUsage_uAh;
							message.temprature = result.temperature;

							if (result.warnings != 0)
								message.warning = result.warnings;
							// Requires currentLock to be set; colons are stripped from its
							// address, as in sendLockEventMessage.
							if (!TextUtils.isEmpty(currentLock.lockAddress))
								message.lockAddress = currentLock.lockAddress.replaceAll(
										"[:]", "");

							// Unlock (21) is logged as event 0 and lock (22) as event 1, while
							// other operations keep the message's default event. A successful
							// result gets status 0, and the cancelled branch below uses 1.
							if (operation == 21)
								message.lockEvent = 0;
							else if (operation == 22)
								message.lockEvent = 1;

							message.lockStatus = 0;
							message.time = AppIcon.formatDateTimeKey(AppIcon
									.now());
							message.personnelId = getApp().getUser().personnelId;
							getApp().getLockMessages().add(message);
						}
					}
				}
				break;
			case Activity.RESULT_CANCELED:
				// Cancelled configuration results are handled only when data is present.
				if (requestCode == REQUEST_CONFIGURATION && data != null)
				{
					int action = data.getIntExtra("configurationaction", 0);
					if (action == 28)
					{
						// For a cancelled write, configurationStatus 0 shows registry_result and
						// any other value shows register_fail_result; a missing status, read as
						// the default -1, shows register_fail.
						int status = data.getIntExtra("configurationStatus", -1);
						if (status != -1)
						{
							if (status == 0)
								Toast.makeText(getApplicationContext(), R.string.registry_result, Toast.LENGTH_LONG).show();
							else
								Toast.makeText(getApplicationContext(), R.string.register_fail_result, Toast.LENGTH_LONG).show();
						} else
							Toast.makeText(getApplicationContext(), R.string.register_fail, Toast.LENGTH_LONG).show();
					} else
					{
						// For a cancelled read, no scanned locks means DIALOG_NOT_FOUND. Otherwise
						// the found locks are loaded on a background thread and the legacy panels
						// are shown for the current lock's type, which requires currentLock to be
						// set.
						if (lockList.isEmpty())
							showDialog(DIALOG_NOT_FOUND);
						else
						{
							startLockSearch(lockList);
							updateSettingsVisibility(1);
							updateVisibilityForType(currentLock.getDeviceType());
						}
					}
				} else if (requestCode == REQUEST_CHAIN && data != null)
				{
					int operation = data.getIntExtra(
							LockChainActivity.EXTRA_LOCK_OPERATION, 0);
					BleConfigurationValues result = (BleConfigurationValues) data
							.getSerializableExtra(LockChainActivity.EXTRA_BATTERY_OBJECT);
					if (result != null)
					{
						MessageLog.log(result.toString());
						// Mirrors the successful chain branch, except that operation 3 shows
						// DIALOG_REMOVE_CONFIRM, warnings are not copied, and the message status
						// is 1.
						if (operation == 3)
							showDialog(DIALOG_REMOVE_CONFIRM);

						if (getApp().settings.lockMessageEnabled)
						{
							LockMessage message = new LockMessage();
							message.batteryCode = result.battery_state;
							message.batteryStatus = result.batteryVoltage_mv;
							message.resultCode = result.status;
							message.currentDraw = result.energyUsage_uAh;
							message.temprature = result.temperature;
							if (!TextUtils.isEmpty(currentLock.lockAddress))
								message.lockAddress = currentLock.lockAddress.replaceAll(
										"[:]", "");
							if (operation == 21)
								message.lockEvent = 0;
							else if (operation == 22)
								message.lockEvent = 1;
							message.lockStatus = 1;
							message.time = AppIcon.formatDateTimeKey(AppIcon
									.now());
							message.personnelId = getApp().getUser().personnelId;
							getApp().getLockMessages().add(message);
						}
					}
				}
				break;
		}
	}

	private static Lock getLockInstance()
	{
		return currentLock;
	}

	/**
	 * Menu item IDs: 0 opens the visit exception screen, 1 locks, 2 unlocks, 3 searches for locks,
	 * 4 reads settings, 5 saves settings and 6 captures and mails a screenshot. Any other ID
	 * returns false, so the framework keeps handling it.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem lockOption)
	{
		switch (lockOption.getItemId())
		{
			case 0:
				startActivityForResult(new Intent(this, VisitExceptionActivity.class), REQUEST_EXCEPTION);
				return true;

			case 1:
				performLock();
				return true;

			case 2:
				performUnlock();
				return true;

			case 3:
				// Only an adapter that exists but is disabled blocks the search; a null adapter
				// lets the task run.
				if (bluetoothAdapter != null && !bluetoothAdapter.isEnabled())
					showDialog(DIALOG_BLUETOOTH_OFF);
				else
				{
					new LockAdminLockSearchTask(LockAdminVisitActivity.this, (byte) 0).execute();
				}

				return true;

			case 4:
				if (bluetoothAdapter != null && !bluetoothAdapter.isEnabled())
					showDialog(DIALOG_BLUETOOTH_OFF);
				else
				{
					if (currentLock != null)
					{
						// Device type 3 reads settings through ConfigurationActivity with action
						// 27 and a one-address list, while other types read directly from the lock
						// behind a connecting dialog. Without a current lock, the item does
						// nothing but is still reported as handled.
						if (currentLock.getDeviceType() == 3)
						{
							addressList.clear();
							addressList.add(currentLock.lockAddress);
							Intent i = new Intent(this, ConfigurationActivity.class);
							i.putStringArrayListExtra(ConfigurationActivity.deviceListExtraKey, addressList);
							i.putExtra("configurationaction", 27);
							startActivityForResult(i, REQUEST_CONFIGURATION);
						} else
							requestLockConfiguration(currentLock);
					}
				}

				return true;

			case 5:
				saveSettings();
				return true;

			case 6:
				// FLAG_SECURE is cleared so the window contents can be captured, and it is set
				// again after MailActivity is started, so the window always ends with the flag
				// set.
				getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
				String pathf = getFilesDir().toString() + "/picture.jpg";
				View scrView = getWindow().getDecorView();
				scrView.setDrawingCacheEnabled(true);
				// The drawing cache is copied into a new bitmap before the cache is disabled,
				// since disabling it releases the cached bitmap.
				Bitmap bitmapf = Bitmap.createBitmap(scrView.getDrawingCache());
				scrView.setDrawingCacheEnabled(false);
				File imageFilef = new File(pathf);

				OutputStream fout;
				try
				{
					fout = new FileOutputStream(imageFilef);
					// Written as a JPEG at quality 90 to picture.jpg in the app's files directory,
					// replacing any earlier capture; write errors are only printed, and
					// MailActivity still starts.
					bitmapf.compress(Bitmap.CompressFormat.JPEG, 90, fout);
					fout.flush();
					fout.close();

				} catch (FileNotFoundException e)
				{
					e.printStackTrace();
				} catch (IOException e)
				{
					e.printStackTrace();
				}

				startActivity(new Intent(this, MailActivity.class));
				getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);

				return true;
		}

		return false;
	}

	/**
	 * Writes the widget values to the current lock. Device type 3 builds GenericValues and hands
	 * them to ConfigurationActivity with action 28, finishing in onActivityResult. Other types
	 * update the static lockConfig and extendedLockConfig and save through the Lock with
	 * LockConfigListener. Requires currentLock to be set.
	 */
	private void saveSettings()
	{
		if (bluetoothAdapter != null && !bluetoothAdapter.isEnabled())
		{
			showDialog(DIALOG_BLUETOOTH_OFF);
			return;
		}

		final Lock selectedLock = currentLock;

		Intent configurationIntent = null;
		if (selectedLock.getDeviceType() == 3)
		{
			int data1 = 0;
			int data4 = 0;
			int currentLowBattLevel = 0;
			// Starts from the values last read from the lock, so fields without a widget keep
			// their read values; a lock with none starts from fresh GenericValues.
			GenericValues values = selectedLock.getBleGenericValues();
			if (values == null)
				values = new GenericValues();
			// Lock flags are rebuilt from zero, with bit 0 from flagOnRadio and bit 1 from
			// lockFlagOnRadio, so both checked gives 3 and neither gives 0; other bits the lock
			// reported are dropped.
			if (flagOnRadio.isChecked())
				data4 |= 1;
			if (lockFlagOnRadio.isChecked())
				data4 |= 2;
			values.setLockFlags(data4);
			// Audio is set only when one of its radios is checked; with neither checked, the read
			// value stays.
			if (audioOffRadio.isChecked())
				values.setAudio_on(0);
			else
			{
				if (audioOnRadio.isChecked())
					values.setAudio_on(1);
			}
			// Silent hours are set only from non-empty fields that parse as integers; a value like
			// 7a is ignored and the previous value stays.
			try
			{
				String silentHour = silentFirstHourField.getText().toString();
				if (!TextUtils.isEmpty(silentHour))
					values.setAudio_silent_first_hour(Integer.parseInt(silentHour));
			} catch (Exception e)
			{
			}
			try
			{
				String silentHour = silentLastHourField.getText().toString();
				if (!TextUtils.isEmpty(silentHour))
					values.setAudio_silent_last_hour(Integer.parseInt(silentHour));
			} catch (Exception e)
			{
			}

			// Reverse of the lock_type mapping in onActivityResult; with no type radio checked,
			// the read type stays.
			if (lockTypeStandardRadio.isChecked())
				values.setLock_type(0);
			else if (lockTypeHoldRadio.isChecked())
				values.setLock_type(2);
			else if (lockTypeSilentRadio.isChecked())
				values.setLock_type(1);
			else if (lockTypeRemoteRadio.isChecked())
				values.setLock_type(4);
			else if (lockTypeTimedRadio.isChecked())
				values.setLock_type(3);
			// Hold time is written for the hold and timed types, and for product_id 9 whatever the
			// type.
			if (lockTypeHoldRadio.isChecked() || lockTypeTimedRadio.isChecked()
					|| values.product_id == 9)
				applyHoldTime(values);
			// Like audio, the magnetic sensor keeps its read value when neither radio is checked.
			if (magneticOnRadio.isChecked())
				values.setMagnetic_sensor_on(1);

			else if (magneticOffRadio.isChecked())
				values.setMagnetic_sensor_on(0);
			try
			{
				if (buttonSingleRadio.isChecked())
					values.setUser_button_action(0);
				else if (buttonDoubleRadio.isChecked())
					values.setUser_button_action(1);
				else if (buttonLongRadio.isChecked())
					values.setUser_button_action(2);
				else if (buttonHoldRadio.isChecked())
					values.setUser_button_action(3);
			} catch (Exception e)
			{
			}
			// In the usual branch, the clock in milliseconds is divided by 1000 and narrowed to
			// int, so 5,250 ms becomes 5; the result is sent as the lock's time.
			long time = Calendar.getInstance().getTimeInMillis();
			if (time % Integer.MAX_VALUE == 1)
			{
				data1 = (int) time;
			} else
			{
				time = time / 1000;
				data1 = (int) time;
			}
			values.setTime(data1);

			// Low-battery warnings start from 0 and take bit 0x8000 for sound and 0x4000 for
			// light, so sound on with light off gives 0x8000 (32768) and both on give 0xC000. The
			// off branches leave the zero bits as they are.
			if (lowBatterySoundOnRadio.isChecked())
				currentLowBattLevel = currentLowBattLevel
						| 0x8000;
			else if (lowBatterySoundOffRadio.isChecked())
				currentLowBattLevel = currentLowBattLevel
						& ~0x8000;
			if (lowBatteryLightOnRadio.isChecked())
				currentLowBattLevel = currentLowBattLevel
						| 0x4000;
			else if (lowBatteryLightOffRadio.isChecked())
				currentLowBattLevel = currentLowBattLevel
						& ~0x4000;
			values.setlowBatteryWarning(currentLowBattLevel);
			// Clearing the blacklist wins over an entered address. Otherwise colons and dots are
			// removed and the address must be 12 hex digits, so 01:23:45:67:89:AB becomes
			// 0123456789AB and is accepted. A wrong length or non-hex text shows a toast and
			// leaves the blacklist unchanged, and the save still goes ahead.
			String blacklist = blacklistAddressField.getText().toString();
			if (clearBlacklistCheck.isChecked())
				values.setBlacklistClear();
			else
			{
				if (blacklist.length() > 0)
				{
					blacklist = blacklist.replace(":", "");
					blacklist = blacklist.replace(".", "");

					if (blacklist.length() != 12)
					{
						Toast.makeText(getApplicationContext(),
								R.string.address_wrong, Toast.LENGTH_LONG)
								.show();
					} else if (!blacklist.matches("^[a-fA-F0-9]*$"))
						Toast.makeText(getApplicationContext(),
								R.string.address_not_valid, Toast.LENGTH_LONG)
								.show();
					else
						values.setBlacklistAddress(blacklist);
				}
			}

			// A non-empty description updates both the lock and the values sent; an empty field
			// keeps the old description.
			try
			{
				String newDescription = descriptionField.getText().toString();
				if (!TextUtils.isEmpty(newDescription))
				{
					currentLock.description = newDescription;
					values.installdescription = newDescription;
				}
			} catch (Exception e)
			{
			}
			configurationIntent = new Intent(this,
					ConfigurationActivity.class);
			configurationIntent.putExtra(LockUtils.lockAddressKey,
					currentLock.lockAddress);
			// Action 28 marks this as the write that onActivityResult answers by registering the
			// installation.
			configurationIntent.putExtra(
					"configurationaction",
					28
			);
			// The edited values are stored on the lock before the start, so they remain on
			// currentLock even if the configuration screen is cancelled.
			currentLock.setBleGenericValues(values);
			configurationIntent.putExtra(
					"configurationValues",
					values);
			startActivityForResult(configurationIntent,
					REQUEST_CONFIGURATION);
			return;
		}

		// The legacy path needs settings loaded by an earlier read; without them, a toast is shown
		// and nothing is saved.
		if (lockConfig == null)
		{
			Toast.makeText(getApplicationContext(),
					R.string.texts_other_information_not_loaded,
					Toast.LENGTH_LONG).show();
			return;
		}

		// Mounting side and sound follow their radios only when one of each pair is checked.
		if (flagOffRadio.isChecked())
			lockConfig.setMountedRight(false);
		else if (flagOnRadio.isChecked())
			lockConfig.setMountedRight(true);

		if (audioOffRadio.isChecked())
			lockConfig.setSoundEnabled(false);
		else if (audioOnRadio.isChecked())
			lockConfig.setSoundEnabled(true);

		// All numeric fields are parsed in one try block. The first empty or non-numeric field
		// skips the rest of the block and sets wake time to 90000 and session time to 60000, while
		// timing values not yet reached keep their previous values.
		try
		{
			lockConfig.setMinimumWakeTime(Integer.valueOf(highThresholdField
					.getText().toString()).intValue());
			lockConfig.setSessionMaxTime(Integer.valueOf(lowThresholdField
					.getText().toString()).intValue());

			// The timeout field is used only for lockType 2; other types get 1000 for both the
			// unlock and lock limits and are marked modified directly.
			if (lockConfig.lockType == 2)
				extendedLockConfig.setMaxTimeUnlock(Integer.valueOf(
						timeoutField.getText().toString()).intValue());
			else
			{
				extendedLockConfig
						.setMaxTimeUnlock(1000);
				extendedLockConfig.maxTimeLock = 1000;
				extendedLockConfig.modified = true;
			}

			// -2 marks a value the lock did not report
			if (extendedLockConfig.hardCurrentBoostTime != -2)
			{
				if (lockFlagOnRadio.isChecked())
					extendedLockConfig
							.setHardCurrentBoostTime(20);
				else if (lockFlagOffRadio.isChecked())
					extendedLockConfig.setHardCurrentBoostTime(0);
			}
			if (extendedLockConfig.holdTimeUnlock != -2)
			{
				if (lockTypeHoldRadio.isChecked())
				{
					// With the hold radio checked, a non-empty hold time is multiplied by 100, so
					// 5 becomes 500, and an empty field leaves the old value; any other type sets
					// it to 0.
					if (!TextUtils.isEmpty(holdTimeField.getText()
							.toString()))
						extendedLockConfig
								.setHoldTimeUnlock(Integer.valueOf(holdTimeField
										.getText().toString()).intValue()
										* 100);
				} else
					extendedLockConfig
							.setHoldTimeUnlock(0);
			}
		} catch (final NumberFormatException e)
		{
			lockConfig
					.setMinimumWakeTime(90000);
			lockConfig
					.setSessionMaxTime(60000);
		}

		try
		{
			final String newDescription = descriptionField.getText()
					.toString();
			if (!TextUtils.isEmpty(newDescription))
				currentLock.description = newDescription;
		} catch (Exception e)
		{
		}

		// Extended settings are attached to the lock only for lockType 2.
		selectedLock.setLockConfiguration(lockConfig);
		if (lockConfig.lockType == 2)
			selectedLock.setExtendedLockConfiguration(extendedLockConfig);

		// The progress UI is started on the UI thread before the save is requested;
		// LockConfigListener receives the outcome.
		runOnUiThread(new LockAdminSaveSettingsProgressRunnable(LockAdminVisitActivity.this));

		selectedLock.saveConfiguration(new LockConfigListener(this));
	}

	/**
	 * Unlocks the current lock. Device type 3 goes through LockChainActivity with operation 21,
	 * optionally asking it to keep the lock log. Other locks are unlocked directly with the user's
	 * name and a new user session, and LockUpdateCallback gets the visible progress dialog plus
	 * three prebuilt dialogs that are not yet shown. Requires currentLock to be set.
	 */
	private void performUnlock()
	{
		if (bluetoothAdapter != null && !bluetoothAdapter.isEnabled())
		{
			showDialog(DIALOG_BLUETOOTH_OFF);
			return;
		}

		final Lock targetLock = currentLock;
		if (targetLock.getDeviceType() == 3)
		{
			Intent intent = new Intent(this, LockChainActivity.class);
			intent.putExtra(LockUtils.lockAddressKey, targetLock.lockAddress);
			intent.putExtra(LockChainActivity.EXTRA_LOCK_OPERATION, 21);

			if (keepHistoryCheck.isChecked())
				intent.putExtra(LockChainActivity.EXTRA_SAVE_LOCK_LOG, true);
			startActivityForResult(intent, REQUEST_CHAIN);
			return;
		}

		final ProgressDialog loading = new ProgressDialog(this);
		final AlertDialog loadingError = new AlertDialog.Builder(this)
				.create();
		final ProgressDialog retryLoading = new ProgressDialog(this);
		final AlertDialog signalMessage = new AlertDialog.Builder(this)
				.create();

		final ProgressDialog unlockProgress = ProgressDialog.show(this, "",
				getText(R.string.lock_falling), true);
		targetLock.unlock(getApp().getUser().name, getApp().createUserSession(),
				true, getApp(), new LockUpdateCallback(this, loading,
						retryLoading, loadingError, unlockProgress,
						signalMessage));
	}

	/**
	 * Locks the current lock in the same way as performUnlock: device type 3 uses operation 22,
	 * and other locks use ProgressLockListener with one progress dialog. Requires currentLock to
	 * be set.
	 */
	private void performLock()
	{
		if (bluetoothAdapter != null && !bluetoothAdapter.isEnabled())
		{
			showDialog(DIALOG_BLUETOOTH_OFF);
			return;
		}

		final Lock targetLock = currentLock;
		if (targetLock.getDeviceType() == 3)
		{
			Intent intent = new Intent(this, LockChainActivity.class);
			intent.putExtra(LockUtils.lockAddressKey, targetLock.lockAddress);
			intent.putExtra(LockChainActivity.EXTRA_LOCK_OPERATION, 22);

			if (keepHistoryCheck.isChecked())
				intent.putExtra(LockChainActivity.EXTRA_SAVE_LOCK_LOG, true);
			startActivityForResult(intent, REQUEST_CHAIN);
			return;
		}

		final ProgressDialog loading = ProgressDialog.show(this, "",
				getText(R.string.lock_please), true);
		targetLock.lock(getApp().getUser().name, getApp().createUserSession(), true,
				getApp(), new ProgressLockListener(this, loading));
	}

	/**
	 * Clears the found locks and scans for nearby locks on a low priority thread.
	 */
	public final void scanForLocks()
	{
		// Earlier results and loaded settings are cleared before scanning, so a new scan does not
		// mix with the old one and the legacy save cannot use settings from another lock.
		final LockScanner scanner = new LockScanner();
		addressList.clear();
		lockList.clear();
		lockConfig = null;
		final Context context = getApplicationContext();
		final LockAdminScanResultListener listener = new LockAdminScanResultListener(this);
		// LE-capable devices scan with LeScanTask and others with ClassicScanTask; both report to
		// the same LockAdminScanResultListener.
		if (context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE))
		{
			Thread scanThread = new Thread(new LeScanTask(scanner, context, listener));
			// The scan thread gets the lowest scheduling priority, below the UI thread.
			scanThread.setPriority(Thread.MIN_PRIORITY);
			scanThread.start();
		}
		else
		{
			Thread scanThread = new Thread(new ClassicScanTask(scanner, context, listener));
			scanThread.setPriority(Thread.MIN_PRIORITY);
			scanThread.start();
		}
	}

	/**
	 * Performs the same save as saveSettings() for the given lock, without the Bluetooth check;
	 * the description, address and stored values still go through currentLock.
	 */
	private void saveSettings(Lock lock)
	{
		if (lock.getDeviceType() == 3)
		{
			int data1 = 0;
			int data4 = 0;
			int currentLowBattLevel = 0;
			GenericValues values = lock.getBleGenericValues();
			if (values == null)
				values = new GenericValues();
			if (flagOnRadio.isChecked())
				data4 |= 1;
			if (lockFlagOnRadio.isChecked())
				data4 |= 2;
			values.setLockFlags(data4);
			if (audioOffRadio.isChecked())
				values.setAudio_on(0);
			else
			{
				if (audioOnRadio.isChecked())
					values.setAudio_on(1);
			}
			try
			{
				String silentHour = silentFirstHourField.getText().toString();
				if (!TextUtils.isEmpty(silentHour))
					values.setAudio_silent_first_hour(Integer.parseInt(silentHour));
			} catch (Exception e)
			{
			}
			try
			{
				String silentHour = silentLastHourField.getText().toString();
				if (!TextUtils.isEmpty(silentHour))
					values.setAudio_silent_last_hour(Integer.parseInt(silentHour));
			} catch (Exception e)
			{
			}

			if (lockTypeStandardRadio.isChecked())
				values.setLock_type(0);
			else if (lockTypeHoldRadio.isChecked())
				values.setLock_type(2);
			else if (lockTypeSilentRadio.isChecked())
				values.setLock_type(1);
			else if (lockTypeRemoteRadio.isChecked())
				values.setLock_type(4);
			else if (lockTypeTimedRadio.isChecked())
				values.setLock_type(3);
			// Hold time is written inline with the same rules as applyHoldTime, but this check
			// reads product_id from the lock's stored values, which must exist.
			if ((lockTypeHoldRadio.isChecked() || lockTypeTimedRadio.isChecked()
					|| lock.getBleGenericValues().product_id == 9)
					&& !TextUtils.isEmpty(holdTimeField.getText().toString()))
			{
				Integer holdTime = 3;
				try
				{
					holdTime = Integer.valueOf(holdTimeField.getText().toString());
				} catch (Exception e)
				{
				}
				values.setLock_hold_time_s(holdTime.intValue() <= 0 ? 3 : holdTime);
			}
			if (magneticOnRadio.isChecked())
				values.setMagnetic_sensor_on(1);
			else if (magneticOffRadio.isChecked())
				values.setMagnetic_sensor_on(0);
			try
			{
				if (buttonSingleRadio.isChecked())
					values.setUser_button_action(0);
				else if (buttonDoubleRadio.isChecked())
					values.setUser_button_action(1);
				else if (buttonLongRadio.isChecked())
					values.setUser_button_action(2);
				else if (buttonHoldRadio.isChecked())
					values.setUser_button_action(3);
			} catch (Exception e)
			{
			}
			// Uses the same seconds conversion as saveSettings(), so 5,250 ms becomes 5.
			long time = Calendar.getInstance().getTimeInMillis();
			if (time % Integer.MAX_VALUE == 1)
			{
				data1 = (int) time;
			} else
			{
				time = time / 1000;
				data1 = (int) time;
			}
			values.setTime(data1);

			if (lowBatterySoundOnRadio.isChecked())
				currentLowBattLevel = currentLowBattLevel
						| 0x8000;
			else if (lowBatterySoundOffRadio.isChecked())
				currentLowBattLevel = currentLowBattLevel
						& ~0x8000;
			if (lowBatteryLightOnRadio.isChecked())
				currentLowBattLevel = currentLowBattLevel
						| 0x4000;
			else if (lowBatteryLightOffRadio.isChecked())
				currentLowBattLevel = currentLowBattLevel
						& ~0x4000;
			values.setlowBatteryWarning(currentLowBattLevel);
			String blacklist = blacklistAddressField.getText().toString();
			if (clearBlacklistCheck.isChecked())
				values.setBlacklistClear();
			else
			{
				if (blacklist.length() > 0)
				{
					blacklist = blacklist.replace(":", "");
					blacklist = blacklist.replace(".", "");

					if (blacklist.length() != 12)
					{
						Toast.makeText(getApplicationContext(),
								R.string.address_wrong, Toast.LENGTH_LONG)
								.show();
					} else if (!blacklist.matches("^[a-fA-F0-9]*$"))
						Toast.makeText(getApplicationContext(),
								R.string.address_not_valid, Toast.LENGTH_LONG)
								.show();
					else
						values.setBlacklistAddress(blacklist);
				}
			}

			try
			{
				String newDescription = descriptionField.getText().toString();
				if (!TextUtils.isEmpty(newDescription))
				{
					currentLock.description = newDescription;
					values.installdescription = newDescription;
				}
			} catch (Exception e)
			{
			}
			Intent configurationIntent = new Intent(this,
					ConfigurationActivity.class);
			configurationIntent.putExtra(LockUtils.lockAddressKey,
					currentLock.lockAddress);
			configurationIntent.putExtra("configurationaction", 28);
			currentLock.setBleGenericValues(values);
			configurationIntent.putExtra("configurationValues", values);
			startActivityForResult(configurationIntent,
					REQUEST_CONFIGURATION);
			return;
		}

		// The legacy branch matches saveSettings() step for step, then saves through the given
		// lock.
		if (lockConfig == null)
		{
			Toast.makeText(getApplicationContext(),
					R.string.texts_other_information_not_loaded,
					Toast.LENGTH_LONG).show();
			return;
		}

		if (flagOffRadio.isChecked())
			lockConfig.setMountedRight(false);
		else if (flagOnRadio.isChecked())
			lockConfig.setMountedRight(true);

		if (audioOffRadio.isChecked())
			lockConfig.setSoundEnabled(false);
		else if (audioOnRadio.isChecked())
			lockConfig.setSoundEnabled(true);

		try
		{
			lockConfig.setMinimumWakeTime(Integer.valueOf(highThresholdField
					.getText().toString()).intValue());
			lockConfig.setSessionMaxTime(Integer.valueOf(lowThresholdField
					.getText().toString()).intValue());

			if (lockConfig.lockType == 2)
				extendedLockConfig.setMaxTimeUnlock(Integer.valueOf(
						timeoutField.getText().toString()).intValue());
			else
			{
				extendedLockConfig.setMaxTimeUnlock(1000);
				extendedLockConfig.maxTimeLock = 1000;
				extendedLockConfig.modified = true;
			}

			// -2 marks a value the lock did not report
			if (extendedLockConfig.hardCurrentBoostTime != -2)
			{
				if (lockFlagOnRadio.isChecked())
					extendedLockConfig.setHardCurrentBoostTime(20);
				else if (lockFlagOffRadio.isChecked())
					extendedLockConfig.setHardCurrentBoostTime(0);
			}
			if (extendedLockConfig.holdTimeUnlock != -2)
			{
				if (lockTypeHoldRadio.isChecked())
				{
					if (!TextUtils.isEmpty(holdTimeField.getText()
							.toString()))
						extendedLockConfig
								.setHoldTimeUnlock(Integer.valueOf(holdTimeField
										.getText().toString()).intValue()
										* 100);
				} else
					extendedLockConfig.setHoldTimeUnlock(0);
			}
		} catch (final NumberFormatException e)
		{
			lockConfig.setMinimumWakeTime(90000);
			lockConfig.setSessionMaxTime(60000);
		}

		try
		{
			final String newDescription = descriptionField.getText()
					.toString();
			if (!TextUtils.isEmpty(newDescription))
				currentLock.description = newDescription;
		} catch (Exception e)
		{
		}

		lock.setLockConfiguration(lockConfig);
		if (lockConfig.lockType == 2)
			lock.setExtendedLockConfiguration(extendedLockConfig);

		runOnUiThread(new LockAdminSaveSettingsProgressRunnable(LockAdminVisitActivity.this));

		lock.saveConfiguration(new LockConfigListener(this));
	}

	/**
	 * Writes the hold time in seconds from the field. An empty field leaves the values unchanged,
	 * text that is not a number falls back to 3, and 0 or less becomes 3, so 7 gives 7, abc gives
	 * 3 and -2 gives 3.
	 */
	private void applyHoldTime(GenericValues values)
	{
		if (!TextUtils.isEmpty(holdTimeField.getText().toString()))
		{
			Integer holdTime = 3;
			try
			{
				holdTime = Integer.valueOf(holdTimeField.getText().toString());
			} catch (Exception e)
			{
			}
			values.setLock_hold_time_s(holdTime.intValue() <= 0 ? 3 : holdTime);
		}
	}

	/**
	 * Reads a legacy lock's settings behind a connecting dialog; LockConfigLoadListener receives
	 * the lock and that dialog.
	 */
	private void requestLockConfiguration(Lock lock)
	{
		final ProgressDialog loading = ProgressDialog.show(this, "",
				getText(R.string.texts_connecting), true);
		lock.requestConfiguration(new LockConfigLoadListener(this, lock, loading));
	}

	/**
	 * Records the lock for the visit. It builds a LockInfo from the lock and the visit's consumer,
	 * calls registerLockInTes with LockFailureListener, and adds the info to the consumer; for a
	 * lock without a key, it also saves the lock's information on a background thread.
	 */
	private void registerLockInstallation(Lock lock, ServiceConsumer consumer)
	{
		final LockInfo info = new LockInfo(lock.lockAddress, lock.locationKey(), 0,
				getApp().currentVisit.consumer.id, getApp().currentVisit.consumer.serverId,
				lock.getDeviceType(), lock.serialNumber, lock.lockHoldTime);
		info.personId = consumer.id;
		// Both the valid-from and valid-until dates are set to this moment.
		info.validFrom = new Date();
		info.validUntil = new Date();
		info.installedVersion = lock.getInstalledVersion();
		info.recommendedVersion = lock.getRecommendedVersion();
		info.installationType = lock.installationType;
		// The registration call goes through currentLock, not through the lock argument;
		// onActivityResult passes currentLock as that argument.
		currentLock.registerLockInTes(consumer, getApp(), new LockFailureListener(this));
		consumer.addLock(info);
		if (!lock.hasLockKey())
			new Thread(new LockInfoSaver(this, lock, consumer)).start();
	}

	/**
	 * Registers the given lock alone, without building a LockInfo or storing anything locally.
	 */
	private void registerLock(Lock lock, ServiceConsumer consumer)
	{
		lock.registerLockInTes(consumer, getApp(), new LockFailureListener(this));
	}

	/**
	 * Uninstalls the lock. It calls unInstallLockInTes, deletes the stored LockInfo for
	 * currentLock's address, and for device types other than 2 sets the consumer's main lock to 0
	 * by server ID. Only when launched from home does it return a result with lockremoval (plus
	 * batterychange when set), clear currentLock and finish; otherwise the screen stays open.
	 */
	public final void uninstallLock(Lock lock, ServiceConsumer consumer)
	{
		lock.unInstallLockInTes(consumer, getApp(), new NoOpLockListener(this));
		new LockInfoStore(getApplicationContext()).deleteLockInfoByAddress(currentLock.lockAddress);
		if (currentLock.getDeviceType() != 2)
			new PersonInfoStore(getApplicationContext()).updateMainLockByServerId(consumer.serverId, 0);

		if (launchedFromHome)
		{
			Intent result = new Intent();
			if (batteryChanged)
				result.putExtra("batterychange", true);
			result.putExtra("lockremoval", true);
			setResult(Activity.RESULT_OK, result);
			currentLock = null;
			finish();
		}
	}

	/**
	 * Asks the lock for a new installed key, passing the given context through; NewKeyListener
	 * gets the outcome.
	 */
	public final void requestNewInstalledKey(Lock lock, ServiceConsumer consumer, Context context)
	{
		lock.getnewInstalledKey(consumer, getApp(), new NewKeyListener(this), context);
	}

	/**
	 * Loads settings for the given locks on a new thread through LockConfigLoader, off the UI
	 * thread.
	 */
	private void startLockSearch(Vector locks)
	{
		new Thread(new LockConfigLoader(this, locks)).start();
	}

	/**
	 * Shows an indeterminate loading dialog and hands it to DismissDialogThread together with this
	 * activity.
	 */
	private void runLoadingTask()
	{
		final ProgressDialog loading = ProgressDialog.show(this, "",
				getText(R.string.texts_loading), true);
		new DismissDialogThread(this, this, loading).start();
	}

	/**
	 * Captures the window into picture.jpg in the files directory as menu item 6 does, but leaves
	 * FLAG_SECURE as it is and does not start MailActivity.
	 */
	private void takeScreenshot()
	{
		String path = getFilesDir().toString() + "/picture.jpg";
		View scrView = getWindow().getDecorView();
		scrView.setDrawingCacheEnabled(true);
		Bitmap bitmap = Bitmap.createBitmap(scrView.getDrawingCache());
		scrView.setDrawingCacheEnabled(false);
		File imageFile = new File(path);

		try
		{
			OutputStream fout = new FileOutputStream(imageFile);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fout);
			fout.flush();
			fout.close();
		} catch (FileNotFoundException e)
		{
			e.printStackTrace();
		} catch (IOException e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Leaving the screen clears the static lock and settings, so the next instance starts without
	 * them. When launched from home, the result carries exactly one extra, with batterychange
	 * taking precedence over key_update and key_update over nooperation; when both flags are set,
	 * only batterychange is reported.
	 */
	@Override
	public void onBackPressed()
	{
		lockConfig = null;
		currentLock = null;

		if (launchedFromHome)
		{
			Intent result = new Intent();
			if (batteryChanged)
				result.putExtra("batterychange", true);
			else if (keyUpdated)
				result.putExtra("key_update", true);
			else
				result.putExtra("nooperation", true);
			setResult(Activity.RESULT_OK, result);
		}

		finish();
	}

	/**
	 * Instance form of the static sendLockEventMessage, with the same fields and the same need for
	 * currentLock.
	 */
	private void sendLockEventMessage()
	{
		LockMessage message = new LockMessage();
		if (!TextUtils.isEmpty(currentLock.lockAddress))
			message.lockAddress = currentLock.lockAddress.replaceAll("[:]", "");
		message.lockEvent = 2;
		message.lockStatus = 0;
		message.time = AppIcon.formatDateTimeKey(AppIcon.now());
		message.personnelId = getApp().getUser().personnelId;
		getApp().getLockMessages().add(message);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		boolean handled = super.onKeyDown(keyCode, event);
		// A long press on the menu key is consumed
		return keyCode == KeyEvent.KEYCODE_MENU && event.isLongPress() ? true : handled;
	}

	/**
	 * Shows the panels for a lock category. Value 3 reveals the device-type-3 settings from the
	 * lock's stored values, which must exist, and then trims them by product_id; any other value
	 * shows the legacy panels.
	 */
	private void updateSettingsVisibility(int type)
	{
		if (type == 3)
		{
			// Firmware older than 2.1.4 lacks these settings
			if (new VersionInfo(this).compareVersions("2.1.4", currentLock.getBleGenericValues().firmware) == -1)
				firmwareFeaturePanel.setVisibility(View.GONE);
			else
			{
				firmwareFeaturePanel.setVisibility(View.VISIBLE);
				// With supported firmware, bit 1 of lock_flags checks lockFlagOnRadio, as flags 2
				// or 3 do; flags 0 or 1 check lockFlagOffRadio.
				if ((currentLock.getBleGenericValues().lock_flags & 2) == 2)
				{
					lockFlagOnRadio.setChecked(true);
					lockFlagOffRadio.setChecked(false);
				}
				else
				{
					lockFlagOnRadio.setChecked(false);
					lockFlagOffRadio.setChecked(true);
				}
			}

			mainPanel.setVisibility(View.VISIBLE);
			configPanel.setVisibility(View.GONE);
			thresholdPanel.setVisibility(View.GONE);
			volumePanel.setVisibility(View.VISIBLE);

			// The silent-hours panel appears only when the read values had audio on.
			if (currentLock != null && currentLock.getBleGenericValues() != null)
			{
				if (currentLock.getBleGenericValues().audio_on == 1)
					audioSilentPanel.setVisibility(View.VISIBLE);
				else
					audioSilentPanel.setVisibility(View.GONE);
			}

			sensorPanel.setVisibility(View.VISIBLE);
			userButtonPanel.setVisibility(View.VISIBLE);
			settingsPanel.setVisibility(View.VISIBLE);
			silentPanel.setVisibility(View.VISIBLE);
			blacklistPanel.setVisibility(View.VISIBLE);
			keepHistoryCheck.setVisibility(View.VISIBLE);

			// product_id 8 hides most settings and offers chain configuration. product_id 9 hides
			// the key, settings, volume and firmware panels and two of the four button actions,
			// and always shows the hold time options.
			if (currentLock.getBleGenericValues().product_id == 8)
			{
				lockKeyPanel.setVisibility(View.GONE);
				settingsPanel.setVisibility(View.GONE);
				sensorPanel.setVisibility(View.GONE);
				volumePanel.setVisibility(View.GONE);
				audioSilentPanel.setVisibility(View.GONE);
				firmwareFeaturePanel.setVisibility(View.GONE);
				chainConfigButton.setVisibility(View.VISIBLE);
			}
			else if (currentLock.getBleGenericValues().product_id == 9)
			{
				lockKeyPanel.setVisibility(View.GONE);
				settingsPanel.setVisibility(View.GONE);
				volumePanel.setVisibility(View.GONE);
				audioSilentPanel.setVisibility(View.GONE);
				firmwareFeaturePanel.setVisibility(View.GONE);
				buttonDoubleRadio.setVisibility(View.GONE);
				buttonHoldRadio.setVisibility(View.GONE);
				holdTimeField.setVisibility(View.VISIBLE);
				timedOptionsPanel.setVisibility(View.VISIBLE);
			}
		}
		else
		{
			// Legacy locks get the configuration and threshold panels and lose the device-type-3
			// sensor, button and silent panels.
			mainPanel.setVisibility(View.VISIBLE);
			configPanel.setVisibility(View.VISIBLE);
			thresholdPanel.setVisibility(View.VISIBLE);
			audioSilentPanel.setVisibility(View.GONE);
			sensorPanel.setVisibility(View.GONE);
			userButtonPanel.setVisibility(View.GONE);
			silentPanel.setVisibility(View.GONE);
			// showBasePanels also hides the silent, remote and timed lock types, leaving standard
			// and hold as the choices for legacy locks.
			showBasePanels();
		}
	}

	/**
	 * A lock is active when the current time lies in [fromDateTime, toDateTimeExclusive): with a
	 * range from 8:00 to 10:00, 8:00 is active and 10:00 is not. A missing bound makes the lock
	 * inactive.
	 */
	private static boolean isLockActive(Lock lock)
	{
		final Date now = AppIcon.now();
		return lock.fromDateTime != null && lock.toDateTimeExclusive != null
				&& now.getTime() >= lock.fromDateTime.getTime()
				&& now.getTime() < lock.toDateTimeExclusive.getTime();
	}

	/**
	 * Adjusts the panels for a legacy device type. Type 2 hides the key panel, flag radios,
	 * settings, config and firmware panels; any other type shows them along with the base panels.
	 */
	private void updateVisibilityForType(int type)
	{
		if (type == 2)
		{
			lockKeyPanel.setVisibility(View.GONE);
			flagOnRadio.setVisibility(View.GONE);
			flagOffRadio.setVisibility(View.GONE);
			settingsPanel.setVisibility(View.GONE);
			configPanel.setVisibility(View.GONE);
			firmwareFeaturePanel.setVisibility(View.GONE);
		}
		else
		{
			lockKeyPanel.setVisibility(View.VISIBLE);
			flagOnRadio.setVisibility(View.VISIBLE);
			flagOffRadio.setVisibility(View.VISIBLE);
			statusLabel.setVisibility(View.VISIBLE);
			configPanel.setVisibility(View.VISIBLE);
			// The firmware feature panel appears only when hardCurrentBoostTime was reported, that
			// is, when it is not -2; extendedLockConfig must be set when this runs.
			if (extendedLockConfig.hardCurrentBoostTime != -2)
				firmwareFeaturePanel.setVisibility(View.VISIBLE);
			showBasePanels();
		}
	}

	/**
	 * Shows the main and settings panels and hides three lock-type radios, leaving standard and
	 * hold as the choices.
	 */
	private void showBasePanels()
	{
		mainPanel.setVisibility(View.VISIBLE);
		settingsPanel.setVisibility(View.VISIBLE);

		lockTypeSilentRadio.setVisibility(View.GONE);
		lockTypeRemoteRadio.setVisibility(View.GONE);
		lockTypeTimedRadio.setVisibility(View.GONE);
	}
}
