/*
 * Runs the screen for one alarm: onResume reads the alarm held by the session as visitRequest,
 * fills the info and attachment tabs and registers statusListener on it, while status changes are
 * handled in handleStatusChange, which drives dialogs, timers, button states and outgoing calls.
 * The user takes the alarm with takeAlarm, rejects it with rejectAlarm, or signs it after
 * ReasonSelectionActivity returns a reason to onActivityResult under request code 1. Door locks
 * are driven either directly through Lock.lock and Lock.unlock with progress dialogs, or for BT LE
 * locks through LockChainActivity under request code 2, whose result feeds handleLockResult.
 * Timing is split between timerHandler, which holds the inactivity, unhandled and incoming-call
 * runnables, and uiHandler, which receives delayed timeout messages. Public static accessors
 * expose private fields and methods to code outside the class.
 */
package se.evvitor.sttmobile.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.os.Vibrator;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TabHost;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Vector;

import se.evvitor.sttmobile.R;
import se.evvitor.sttmobile.ble.LockChainActivity;
import se.evvitor.sttmobile.ble.data.BleConfigurationValues;
import se.evvitor.sttmobile.data.AlarmTaskMessage;
import se.evvitor.sttmobile.data.LockInfo;
import se.evvitor.sttmobile.data.RelativeInfo;
import se.jalrizo.mobile.lock.Lock;

import unnamed.Alarm;
import unnamed.AcceptAlarmTask;
import unnamed.AlarmStatusListener;
import unnamed.LockUtils;
import unnamed.AlarmRejectRequest;
import unnamed.TaskMessageXml;
import unnamed.MessageLog;
import unnamed.AlarmInfoStorage;
import unnamed.NfcTagConsumer;
import unnamed.NfcForegroundHelper;
import unnamed.ActivityHeaderHelper;
import unnamed.LockScanner;
import unnamed.TabStyle;
import unnamed.AppIcon;
import unnamed.Dm80ConnectionListener;
import unnamed.SessionManager;
import unnamed.AlarmHandler;
import unnamed.DismissAlarmListener;
import unnamed.CloseAlarmListener;
import unnamed.ClearAlarmListener;
import unnamed.EnableBluetoothListener;
import unnamed.NoOpAlarmListener;
import unnamed.AlarmLowBatteryOkListener;
import unnamed.AlarmBatteryEmptyOkListener;
import unnamed.AlarmLockError20OkListener;
import unnamed.AlarmLockNotLockedOkListener;
import unnamed.AlarmLockError22OkListener;
import unnamed.AlarmButtonListener;
import unnamed.AlarmLockError27OkListener;
import unnamed.AlarmNoBluetoothLeOkListener;
import unnamed.AlarmLockFailedOkListener;
import unnamed.AlarmLockBusyOkListener;
import unnamed.AlarmCancelClickListener;
import unnamed.AlarmEventHandler;
import unnamed.AlarmLockCheckCallback;
import unnamed.AlarmLockStatusCallback;
import unnamed.AlarmTimeoutRunnable;
import unnamed.AlarmUnhandledRunnable;
import unnamed.AlarmButtonClickListener;
import unnamed.AlarmShowDialogRunnable;
import unnamed.BluetoothDiscoveryReceiver;
import unnamed.LockSearchListener;
import unnamed.LockSearchRetryListener;
import unnamed.AlarmActionClickListener;
import unnamed.AlarmMapClickListener;
import unnamed.AlarmCancelListener;
import unnamed.AlarmDismissCancelListener;
import unnamed.AlarmDismissClickListener;
import unnamed.AlarmDismissOnlyClickListener;
import unnamed.AlarmStatusCallback;
import unnamed.AlarmListAdapter;

/**
 * Alarm handling activity
 * 
 * Shows meta data about alarm like name and address
 * and also handles taking, signing and rejecting alarms.
 */
public class AlarmActivity extends SttMobileTabActivity {
		
	// RFID Support
	private boolean loadAlarm;
	
	/**
	 * Set true by onResume once an alarm has been loaded and false by onPause, so it tells whether
	 * this screen is in front; being static, it reflects whichever instance last changed it.
	 */
	public static boolean visible = false;
	
	/**
	 * Key of the extra that carries the reason text in the ReasonSelectionActivity result;
	 * onActivityResult reads the reason id from the result intent's action instead.
	 */
	private static String EXTRA_REASON_STRING = "reasonString";
	
	/** Handler that handles different alarm states. */
	public final Handler uiHandler = new AlarmHandler(this);

	/**
	 * What-codes for delayed messages on uiHandler: the incoming-call timeout is sent 40 s after a
	 * voice alarm starts calling, and the accept timeout 30 s after takeAlarm. clearCallbacks does
	 * not remove them, because it only acts on timerHandler.
	 */
	private static final int MSG_INCOMING_CALL_TIMEOUT = 100;
	private static final int MSG_ACCEPT_TIMEOUT = 200;
	
	
	// Dialog codes representing different possible alarm status
	private static final int DIALOG_REVOKED = 1;
	/**
	 * These ids are only compared by value in the onCreateDialog switch, so each must be distinct;
	 * handleLockResult maps BLE status 6 to DIALOG_LOCK_ERROR_27, 8 to DIALOG_LOCK_STATUS_8 and 11
	 * to DIALOG_LOCK_STATUS_11.
	 */
	private static final int DIALOG_MONITORED = 2;
	private static final int DIALOG_CALL_FAILED = 3;
	private static final int DIALOG_CALLING = 4;
	private static final int DIALOG_ACCEPTING = 5;
	private static final int DIALOG_CLOSE_ALARM = 6;
	private static final int DIALOG_CLEAR_ALARM = 7;
	private static final int DIALOG_BLUETOOTH_OFF = 8;
	private static final int DIALOG_NO_OP = 9;
	private static final int DIALOG_BATTERY_WARNING = 10;
	private static final int DIALOG_BATTERY_ERROR = 11;
	private static final int DIALOG_LOCK_ERROR_20 = 20;
	private static final int DIALOG_LOCK_ERROR_21 = 21;
	private static final int DIALOG_LOCK_ERROR_22 = 22;
	private static final int DIALOG_LOCK_ERROR_27 = 27;
	
	// BT LE dialogs
	private static final int DIALOG_NO_BLUETOOTH_LE = 157;
	/**
	 * These lie above every id in the previous block, which keeps the switch cases distinct.
	 */
	private static final int DIALOG_LOCK_FAILED = 158;
	private static final int DIALOG_LOCK_STATUS_8 = 159;
	private static final int DIALOG_LOCK_STATUS_11 = 160;
	
	private static int DIALOG_ACCEPTED_REVOKED = 1;
	private static int DIALOG_MONITORED_REVOKED = 2;
	
	/**
	 * Menu.FIRST is 1, so this id is 9, the value handled as case 9 in onOptionsItemSelected; the
	 * lock and unlock items use the plain ids 1 and 2.
	 */
	private static int MENU_MAIL = Menu.FIRST + 8;
	
	
	// The alarm managed by this activity
	public Alarm alarm;
	
	/** The status listener listens for changes in status on the currently
     *     managed alarm and updates the UI accordingly. */
	public AlarmStatusListener statusListener = new AlarmStatusCallback(this, (byte) 0);
	
	
	/**
	 * Both fields are written only through setLockActive and setCurrentLock and read only through
	 * isLockActive and getCurrentLock; no instance method here touches them.
	 */
	private boolean lockActive = false;
	private Lock currentLock = null;
	
	// set if we're waiting for incoming call 
	private boolean awaitingCall = false;
	
	// Set during Taking state of the alarm
	public boolean accepting = true;
	
	private PowerManager.WakeLock wakeLock;
	
	/**
	 * Created in onCreate before the first onResume, which calls it unconditionally, as does
	 * onPause; with alarm RFID disabled it gets mode 0 and the flag true.
	 */
	private NfcForegroundHelper nfcHelper;
	
	// Progress dialog saved so we may dismiss it more gracefully
	private ProgressDialog acceptDialog = null;
	// Discovery progress dialog
	public ProgressDialog discoveryDialog;
	
	/**
	 * Obtained in onCreate; handleLockResult checks it for null before vibrating.
	 */
	public Vibrator vibrator;
	
	// Timer handler for timeout handling 
	private Handler timerHandler = new Handler();
	
	// Bluetooth adapter
	public BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
	
	/**
	 * Registered in onCreate for ACTION_FOUND and ACTION_DISCOVERY_FINISHED and unregistered once
	 * in onDestroy; it receives the results of the discovery started by findLocks.
	 */
	private final BroadcastReceiver discoveryReceiver = new BluetoothDiscoveryReceiver(this);
	
	private int pendingAction;
	private int pendingCode;
	private int retryCount;
	
	/**
	 * The inactivity runnable pending on timerHandler; clearTimeout removes only this exact
	 * instance, so every new one must be stored here before it is posted.
	 */
	private Runnable timeoutRunnable;
	private Runnable pendingRunnable;
	
	// Runnable to be run when accepting/rejecting alarms
	private Runnable unhandledRunnable;
	// Incoming call runnables
	private Runnable incomingCallRunnable;
	
	/**
	 * Static accessors on a given activity; most read or write a single private field, and the
	 * setters return the value they store.
	 */
	public static Lock setCurrentLock(AlarmActivity activity, Lock lock) {
		activity.currentLock = lock;
		return lock;
	}
	
	/**
	 * This and requestLock, requestUnlock, startFindLocks and findLock forward to the private
	 * handleStatusChange, lockDoor, unlockDoor, findLocks and resolveLock.
	 */
	public static void dispatchStatusChange(AlarmActivity activity, Alarm alrm, String previousStatus) {
		activity.handleStatusChange(alrm, previousStatus);
	}
	
	public static boolean isAwaitingCall(AlarmActivity activity) {
		return activity.awaitingCall;
	}
	
	/**
	 * Always sets awaitingCall to false and returns false, whatever value is passed.
	 */
	public static boolean clearAwaitingCall(AlarmActivity activity, boolean value) {
		activity.awaitingCall = false;
		return false;
	}
	
	public static void requestLock(AlarmActivity activity, Lock lock) {
		activity.lockDoor(lock);
	}
	
	public static boolean isAccepting(AlarmActivity activity) {
		return activity.accepting;
	}
	
	public static boolean setLockActive(AlarmActivity activity, boolean active) {
		activity.lockActive = active;
		return active;
	}
	
	public static ProgressDialog getAcceptDialog(AlarmActivity activity) {
		return activity.acceptDialog;
	}
	
	public static void requestUnlock(AlarmActivity activity, Lock lock) {
		activity.unlockDoor(lock);
	}
	
	public static Alarm getAlarm(AlarmActivity activity) {
		return activity.alarm;
	}
	
	public static void startFindLocks(AlarmActivity activity) {
		activity.findLocks();
	}
	
	public static AlarmStatusListener getStatusListener(AlarmActivity activity) {
		return activity.statusListener;
	}
	
	/**
	 * Returns a new Lock on each call, or null when several candidate locks are configured; see
	 * resolveLock.
	 */
	public static Lock findLock(AlarmActivity activity) {
		return activity.resolveLock();
	}
	
	public static boolean isLockActive(AlarmActivity activity) {
		return activity.lockActive;
	}
	
	public static Lock getCurrentLock(AlarmActivity activity) {
		return activity.currentLock;
	}
	
	@Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        // Set from the launching intent; onResume consumes it to open reason selection when alarm
        // RFID is enabled.
        loadAlarm = getIntent().getBooleanExtra("LoadAvikkelse", false);
		
        vibrator = (Vibrator)getSystemService(VIBRATOR_SERVICE);
        
		// Setup NFC
        if (getApp().settings.enableAlarmRFID) {
        	nfcHelper = new NfcForegroundHelper(this, NfcForegroundHelper.MODE_ALARM, false);
		} else {
			// With alarm RFID disabled the helper is still created, so onResume and onPause never
			// find it null.
			nfcHelper = new NfcForegroundHelper(this, 0, true);
		}
		
		ActivityHeaderHelper.setupScreen(R.layout.alarmheader, this, getApp());

        // Register the discovery listener
      	IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
      	this.registerReceiver(discoveryReceiver, filter);
      	// Registering the same receiver again with a second filter adds the discovery-finished
      	// action alongside the found-device one.
      	filter = new IntentFilter(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
      	this.registerReceiver(discoveryReceiver, filter);
        
        // Enable switching to other tabs
        TabHost host = getTabHost(); 

        // The first tab shows the alarm details view; the second holds the attachment list that
        // onResume fills.
        host.addTab(host.newTabSpec(this.getText(R.string.activity_title).toString())
        		.setIndicator(this.getText(R.string.activity_title))
        		.setContent(R.id.alarmtabinfo));
        
        host.addTab(host.newTabSpec(this.getText(R.string.tab_attachments).toString())
        		.setIndicator(this.getText(R.string.tab_attachments))
        		.setContent(R.id.alarmtabimages));
        
        // Setup on action listeners for taking and rejecting alarm
		Button taking = (Button) findViewById(R.id.bAlarmTaking);
		Button reject = (Button) findViewById(R.id.bAlarmReject);
		Button actionButton = (Button)findViewById(R.id.bAlarmAction);
		
		// The reject button is hidden when rejecting is disabled in settings, unless its label is
		// the just-watch text; updateButtons later resets its visibility according to the alarm
		// status.
		if (!getApp().settings.alarmRejectButtonEnabled && !reject.getText().toString().equals(this.getString(R.string.btnJustWatch))) {
			reject.setVisibility(View.GONE);
			reject.setClickable(false);
		}
		
		taking.setOnClickListener(new AlarmButtonListener(this));
		reject.setOnClickListener(new AlarmButtonClickListener(this,reject));
		
		actionButton.setOnClickListener(new AlarmActionClickListener(this));
		
		TabStyle.scaleTabHeights(getTabWidget());
		
		// Any earlier timeout is removed before a new one is posted, so only one inactivity
		// runnable is ever pending; 600000 ms is 10 minutes.
		clearTimeout();
		timeoutRunnable = new AlarmTimeoutRunnable(this);
    	timerHandler.postDelayed(timeoutRunnable, 600000);
    }
    
	/**
	 * Sets loadAlarm only when the new intent asks for it, the session alarm has a non-empty
	 * consumer RFID, and the scanned tag id matches it ignoring case, so tag "AB12" matches stored
	 * "ab12". onResume runs after this and acts on the flag.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		if (getApp().settings.enableAlarmRFID) {
			if (intent != null) {
				String ssn = NfcTagConsumer.getTagId(intent);
				alarm = getApp().visitRequest;
				if (intent.getBooleanExtra("LoadAvikkelse", false) && alarm != null && alarm.serviceConsumer != null) {
					if (!TextUtils.isEmpty(alarm.serviceConsumer.rfid)) {
						if (!TextUtils.isEmpty(ssn)) {
							if (alarm.serviceConsumer.rfid.toLowerCase().equals(ssn.toLowerCase())) {
								// only load alarm if the rfid card matches the active alarm
								loadAlarm = true;
							}
						}
					}
				}
			}
		} 
	}
	
	@Override
    protected void onResume() {
    	super.onResume();
    	
    	MessageLog.log("AlarmActivity Visible");
    	nfcHelper.enableForegroundDispatch();
    	
    	// The session alarm is re-read on every resume, so a change made elsewhere while paused is
    	// picked up.
    	alarm = getApp().visitRequest;
		if (alarm != null)
			MessageLog.log("Alarm status is: " + alarm.status + " currenalarm obj is: " + alarm.toString());
		
    	// Without an alarm there is nothing to show, so the home screen is started and this one
    	// finishes; the null check below skips everything else.
    	if (alarm == null) {
    		startActivity(new Intent(this, HomeActivity.class));
    		this.finish();
    	}
    	
    	// Load location and display alarm
    	if (alarm != null) {
    		// When we're open we should be listening to status changes
    		alarm.addListener(statusListener);
    		
    		// Load the title
    		TabStyle.setTextOrDefault(this, R.id.tAlarmTitle, alarm.alarmName + "(" + alarm.alarmCode + ")");
    		
    		// Load the private details
    		if (alarm.serviceConsumer.firstName != null && alarm.serviceConsumer.lastName != null) {
    			// The full name is used only when both parts exist; otherwise the alarm code is
    			// shown in the name field.
    			TabStyle.setTextOrDefault(this, R.id.tAlarmName, 
    					alarm.serviceConsumer.firstName + " " + alarm.serviceConsumer.lastName);
    		}
    		else
    			TabStyle.setTextOrDefault(this, R.id.tAlarmName, alarm.alarmCode);
    		
    		// The city is appended only when the address is non-empty, giving "<address>, <city>";
    		// otherwise the field is emptied.
    		if (alarm.serviceConsumer.address != null && alarm.serviceConsumer.address.length() > 0) {
    			TabStyle.setTextOrDefault(this, R.id.tAlarmAddress, 
    					alarm.serviceConsumer.address + ", " + alarm.serviceConsumer.city);
    		} else {
    			TabStyle.setTextOrDefault(this, R.id.tAlarmAddress, "");
    		}
    		
    		TabStyle.setTextOrDefault(this, R.id.alarmdetailspersonalnumber,
    				alarm.serviceConsumer.ssn);
    		
    		TabStyle.setTextOrDefault(this, R.id.alarmdetailsphone, 
    				alarm.serviceConsumer.phoneNo);
    		
    		TabStyle.setTextOrDefault(this, R.id.tAlarmDoorCode, alarm.serviceConsumer.doorCode);
    		TabStyle.setTextOrDefault(this, R.id.tAlarmKeyInfo, alarm.serviceConsumer.keyInfo);
    		
    		TabStyle.setTextOrDefault(this, R.id.tAlarmDescription, alarm.serviceConsumer.routeDescription);
    		TabStyle.setTextOrDefault(this, R.id.tAlarmImportantNotes, alarm.serviceConsumer.importantNotes);
    		TabStyle.setTextOrDefault(this, R.id.tAlarmMisc, alarm.comment);
    		
    		// Each relative adds two lines, name and then phone number, so two relatives give four
    		// lines; a null or empty list shows the no-relatives text.
    		Vector<RelativeInfo> relatives = alarm.serviceConsumer.relatives;
    		String relInfo = null;
    		if (relatives != null && relatives.size() > 0) {
    			StringBuilder info = new StringBuilder();
    			for (RelativeInfo relative : relatives) {
    				info.append(relative.mName).append("\n").append(relative.mPhoneNumber).append("\n");
    			}
    			relInfo = info.toString();
    		}
    		
    		if (relInfo != null && !TextUtils.isEmpty(relInfo)) {
    			TabStyle.setTextOrDefault(this, R.id.alarmdetailsrelatives, relInfo);
    		} else {
    			TabStyle.setTextOrDefault(this, R.id.alarmdetailsrelatives, getText(R.string.str_no_relatives_found));
    		}
    		// END RELATIVES

			Vector images = alarm.attachments;
			// With no attachments the list keeps its adapter from the layout or from an earlier
			// resume.
			if (images != null && images.size() > 0) {
				ListView list = (ListView)findViewById(R.id.alarmtabimages);
				list.setAdapter(new AlarmListAdapter(this, R.layout.alarmattachmentitem, images));
			}

			
			// The map icon is touched only when an address exists: it is shown with a click
			// listener when showAddressInMap is set and hidden otherwise, and with no address it
			// keeps its layout default.
			if (alarm.serviceConsumer.address != null && alarm.serviceConsumer.address.length() > 0)  {
				String address = alarm.serviceConsumer.address + ", " + alarm.serviceConsumer.city;
				ImageView map = (ImageView)findViewById(R.id.alarmdetailsmapicon);
				if (getApp().settings.showAddressInMap) {
					if (address != null && address.length() > 0) {
						map.setVisibility(View.VISIBLE);
						map.setOnClickListener(new AlarmMapClickListener(this));
					}
				} else {
					map.setVisibility(View.INVISIBLE);
				}
			}
			
			// Needs alarm to be non-null, which the enclosing check ensures.
			updateButtons();
			
			// The server connection is marked inactive while the details are shown; the Assigned
			// status in handleStatusChange makes it active again.
			getApp().serverConnection.active = false;
			
			visible = true;

			// RFID login
			if (getApp().settings.enableAlarmRFID && loadAlarm) {
    			// An RFID-matched resume records RFID as the presence check and goes straight to
    			// signing; loadAlarm is cleared so the next resume does not repeat it.
    			alarm.presenceVerificationMethod = "RFID";
    			openReasonSelection();
				loadAlarm = false;
    		}
    	}
    }
    
    /**
     * Same adapter setup as in onResume; null or empty input leaves the list untouched.
     */
    private void showAttachments(Vector attachments)
    {
		if (attachments != null && attachments.size() > 0) {
			ListView list = (ListView)findViewById(R.id.alarmtabimages);
			list.setAdapter(new AlarmListAdapter(this, R.layout.alarmattachmentitem, attachments));
		}
    }
    
    /**
	 * Handles incoming service messages for this alarm.
	 * 
	 * @param alrm The affected alarm 
	 * @param previousStatus The previous status (before message was received)
	 */
    private void handleStatusChange(Alarm alrm, final String previousStatus) {
		
		// Every status message cancels the 10-minute inactivity timeout, and nothing in this
		// method posts it again.
		clearTimeout();
		
	    AlarmInfoStorage storage = new AlarmInfoStorage(getApplicationContext());
	    
		// Monitored marks the alarm ready and Revoked marks it unready before the save, so the
		// stored copy matches; other statuses keep the flag unless a branch below changes it.
		if ("Monitored".equals(alrm.status))
			alrm.ready = true;
		
		else if ("Revoked".equals(alrm.status))
			alrm.ready = false;
		
		storage.save(alrm);
		
		MessageLog.log("AlarmActivity: handleAlarmStatusChange: " + alrm.status 
				+ " previousStatus: " + previousStatus);
		
		// The reaction depends on the previous status: after Accepted all timerHandler work is
		// cancelled and the user is told; after Rejected nothing happens; after Monitored the user
		// is told and the screen closes; any other status silences the connection and closes.
		if ("Revoked".equals(alrm.status)) {			
			getApp().serverConnection.setAlarmStatus("Revoked");
			
			stopUnhandledTimer();
			
			// previousStatus must not be null here, because equals is called on it.
			if (previousStatus.equals("Accepted")) {				
				// Cancel all timers
				clearCallbacks();
				
				showDialog(DIALOG_REVOKED);
			
			} else if (previousStatus.equals("Rejected")) {
								
			} else if (previousStatus.equals("Monitored")){
				// The dialog is requested before finish, then the session alarm and listener are
				// released so no further changes reach this screen.
				showDialog(DIALOG_MONITORED);
				this.finish();
				getApp().visitRequest = null;
				this.alarm.removeListener(statusListener);
				
			// All other cases, close window
			} else {
				getApp().serverConnection.silence();
				this.finish();
				getApp().visitRequest = null;
				alarm.removeListener(statusListener);
			}
		} else if ("Assigned".equals(alrm.status)) {
			// Assigned confirms the take: the alarm is saved as ready, the connection becomes
			// active, the accepting dialog is closed and accepting is cleared, so updateButtons
			// shows the taken state.
			alrm.ready = true;
			storage.save(alrm);
			getApp().serverConnection.active = true;
			// dismissDialog throws if this id was never shown through showDialog, so any failure
			// is ignored.
			if (acceptDialog != null && acceptDialog.isShowing()) {
				try {
					this.dismissDialog(DIALOG_ACCEPTING);
				} catch (Exception e) {};
			}
			
			// Stop accepting state
			accepting = false;
			
			// Removes every pending timerHandler runnable, including the unhandled and inactivity
			// ones, before a new incoming-call timer may be posted below.
			clearCallbacks();
			
			// Update buttons available for this state
			updateButtons();
			
			// An alarm that is not ongoing closes the screen instead.
			if (alrm.isOngoing()) {
				getApp().serverConnection.setAlarmStatus("Accepted");
				// For a processed voice alarm the app dials the number held in notes itself, so
				// notes "123" gives the URI tel:123; with empty notes the status returns to
				// Monitored and the no-number dialog is shown.
				if (alrm.processed && alrm.voiceAlarm) {
					if (alrm.notes.length() > 0 ) {
						Intent intentStartCall = new Intent(Intent.ACTION_CALL);
						intentStartCall.setData(Uri.parse("tel:" + alrm.notes));
						startActivity(intentStartCall);
					} else {
						getApp().serverConnection.setAlarmStatus("Monitored");
						this.showDialog(DIALOG_CLEAR_ALARM);
					}
				} else if (alrm.voiceAlarm) {
					// Close any eventual dialogs
					stopIncomingCallTimer();
					// An unprocessed voice alarm waits for an incoming call: the
					// incomingCallTimeout setting, in seconds, is multiplied by 1000 (30 becomes
					// 30000) for the timerHandler runnable, and a separate 40 s message goes to
					// uiHandler.
					incomingCallRunnable = new AlarmShowDialogRunnable(this);
					int timeoutMilli = this.getApp().settings.incomingCallTimeout * 1000;
					this.timerHandler.postDelayed(incomingCallRunnable, timeoutMilli);
					this.showDialog(DIALOG_CALLING);
					
					// awaitingCall lets onPause close the calling dialog; it is cleared when the
					// call is answered.
					awaitingCall = true;
					Message msg = uiHandler.obtainMessage(MSG_INCOMING_CALL_TIMEOUT);
					uiHandler.sendMessageDelayed(msg, 40000);
				}
			} else
				this.finish();
		}
		else if ("CallAnswered".equals(alrm.status)) {
			// Only voice alarms show the calling dialog, so only they try to close it.
			if (alrm.voiceAlarm) {
				try {
					this.dismissDialog(DIALOG_CALLING);
					awaitingCall = false;
				} catch (Exception e) { e.printStackTrace(); }
			}
			
			// Clean up timer
			stopIncomingCallTimer();
			
		} else if ("CallFinished".equals(alrm.status)) {
			// A finished or failed call returns the connection status to Monitored and cancels the
			// incoming-call timer; only a failure is shown to the user.
			getApp().serverConnection.setAlarmStatus("Monitored");
			
			stopIncomingCallTimer();
			
		} else if ("CallFailed".equals(alrm.status)) {
			// Return to normal alarm state
			getApp().serverConnection.setAlarmStatus("Monitored");
			stopIncomingCallTimer();
			showDialog(DIALOG_CALL_FAILED);
			
		} else if ("Completed".equals(alrm.status)) {
			// Completed saves the alarm as not ready and returns the connection to Monitored.
			alrm.ready = false;
			storage.save(alrm);
			// Return to inactive mode
			getApp().serverConnection.setAlarmStatus("Monitored"); 
		} 
	}
    
	@Override
	protected void onPause() {
		
		nfcHelper.disableForegroundDispatch();
		MessageLog.log("AlarmActivity NotVisible");
		// If the screen is paused while a call is awaited, the calling dialog is closed and the
		// flag cleared, so a later resume does not find it open; dismissDialog errors are ignored.
		if (awaitingCall)
		{
			try {
			this.dismissDialog(DIALOG_CALLING);
			}
			catch (Exception e) { };
			awaitingCall = false;
		}
		
		visible = false;
		
		super.onPause();
	}
	
	@Override
	public void onDestroy() {
		// The alarm is detached first, so status changes stop reaching a destroyed activity.
		if (alarm != null) {
			alarm.removeListener(statusListener);
		}
		super.onDestroy();
		// Pending inactivity and incoming-call runnables are removed so they do not run after
		// destruction; the unhandled timer and uiHandler messages are left alone here.
		clearTimeout();
		stopIncomingCallTimer();
		if (bluetoothAdapter != null)
			bluetoothAdapter.cancelDiscovery();
		// One call removes the receiver for both filters registered in onCreate.
		this.unregisterReceiver(discoveryReceiver);
	}

	@Override
	public void onBackPressed() {
		// The taking button reads Cancel only in the Unhandled state set by updateButtons; in that
		// state Back silences the connection and keeps the screen open, otherwise it clears the
		// session alarm and leaves.
		Button actionButton = (Button)findViewById(R.id.bAlarmTaking);
		if (actionButton.isShown() && actionButton.getText().equals(this.getString(R.string.btnCancel))) {
			getApp().serverConnection.silence();
		} else {
			getApp().visitRequest = null;
			super.onBackPressed();
		}
		
	}

    /**
     * Called by the framework the first time an id is shown, after which the dialog is cached per
     * id, so later showDialog calls reuse it and dismissDialog acts on it; unknown ids return
     * null.
     */
    @Override
    @SuppressWarnings("deprecation")
    protected Dialog onCreateDialog(int id) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        Dialog dialog = null;
        switch (id) {
        	case DIALOG_REVOKED:
        		builder.setMessage(this.getText(R.string.str_alarm_revoked_by_other));
                builder.setPositiveButton(this.getText(R.string.ok_message),
                		new AlarmDismissClickListener(this));
                
                dialog = builder.create();
                dialog.setCanceledOnTouchOutside(false);
        		break;
        	// Same message as the revoked case, but its OK button runs a different listener.
        	case DIALOG_MONITORED:
        		builder.setMessage(this.getText(R.string.str_alarm_revoked_by_other));
                builder.setPositiveButton(this.getText(R.string.ok_message), 
                		new AlarmDismissOnlyClickListener(this));
                
                dialog = builder.create();
                dialog.setCanceledOnTouchOutside(false);
        		break;
        	case DIALOG_CALL_FAILED:
        		builder.setMessage(this.getText(R.string.str_call_failed));
                builder.setPositiveButton(this.getText(R.string.ok_message),
                		new DismissAlarmListener(this));
                
                dialog = builder.create();
                dialog.setCanceledOnTouchOutside(false);
        		break;
        	// ProgressDialog.show displays the dialog at once and returns it for caching;
        	// cancelling it runs AlarmCancelListener.
        	case DIALOG_CALLING:
        		dialog = ProgressDialog.show(this, "", 
        				this.getText(R.string.str_calling), true);
                dialog.setCancelable(true);
                dialog.setCanceledOnTouchOutside(false);
                dialog.setOnCancelListener(new AlarmCancelListener(this));
        		break;
        	// Kept in acceptDialog so handleStatusChange can check whether it is showing before
        	// dismissing it by id.
        	case DIALOG_ACCEPTING:
        		acceptDialog = ProgressDialog.show(this, "", 
        				this.getText(R.string.str_accpting_operation), true);
                acceptDialog.setCancelable(true);
                acceptDialog.setCanceledOnTouchOutside(false);
                acceptDialog.setOnCancelListener(new AlarmDismissCancelListener(this));
                dialog = acceptDialog;
        		break;
        	case DIALOG_CLOSE_ALARM:        		
        		builder.setMessage(this.getText(R.string.str_close_alarm));
                builder.setPositiveButton(this.getText(R.string.ok_message), new CloseAlarmListener(this));

                dialog = builder.create();
                dialog.setCanceledOnTouchOutside(false);
        		break;
        	case DIALOG_CLEAR_ALARM:        		
        		builder.setMessage(this.getText(R.string.str_alarm_no_call_number));
                builder.setPositiveButton(this.getText(R.string.ok_message), 
                		new ClearAlarmListener(this));

                dialog = builder.create();
                dialog.setCanceledOnTouchOutside(false);
        		break;
        	// Cannot be cancelled, so the only way out is OK and its EnableBluetoothListener.
        	case DIALOG_BLUETOOTH_OFF:        		
        		builder.setMessage(this.getText(R.string.str_bluetooth_enable)).setCancelable(false)
                       .setPositiveButton(this.getText(R.string.ok_message), 
                    		   new EnableBluetoothListener(this));
                dialog = builder.create();
                dialog.setCanceledOnTouchOutside(false);
        		break;
        	case DIALOG_NO_OP:        		
        		builder.setMessage(this.getText(R.string.str_lock_not_open))
                       .setPositiveButton(this.getText(R.string.ok_message), new NoOpAlarmListener(this));
                dialog = builder.create();
                dialog.setCanceledOnTouchOutside(false);
        		break;
        	// None of the warning dialogs from here on can be cancelled, so each closes only
        	// through its OK listener.
        	case DIALOG_BATTERY_WARNING:
                builder.setIcon(android.R.drawable.stat_sys_warning)
                .setTitle(getText(R.string.caption_warning_message))
                .setMessage(this.getText(R.string.str_lock_battery_warning))
                .setCancelable(false)
                .setPositiveButton(getText(R.string.ok_message),
                		new AlarmLowBatteryOkListener(this));
                dialog = builder.create();
                break;
        	case DIALOG_BATTERY_ERROR:
                builder.setIcon(android.R.drawable.stat_sys_warning)
                .setTitle(getText(R.string.caption_warning_message))
                .setMessage(this.getText(R.string.str_lock_battery_error))
                .setCancelable(false)
                .setPositiveButton(getText(R.string.ok_message),
                		new AlarmBatteryEmptyOkListener(this));
                dialog = builder.create();
                break;
        	case DIALOG_LOCK_ERROR_20:
                builder.setIcon(android.R.drawable.stat_sys_warning)
                .setTitle(getText(R.string.caption_warning_message))
                .setMessage(this.getText(R.string.str_lock_error_20))
                .setCancelable(false)
                .setPositiveButton(getText(R.string.ok_message),
                		new AlarmLockError20OkListener(this));
                dialog = builder.create();
                break;
        	case DIALOG_LOCK_ERROR_21:
                builder.setIcon(android.R.drawable.stat_sys_warning)
                .setTitle(getText(R.string.caption_warning_message))
                .setMessage(this.getText(R.string.str_error_21))
                .setCancelable(false)
                .setPositiveButton(getText(R.string.ok_message),
                		new AlarmLockNotLockedOkListener(this));
                dialog = builder.create();
                break;
        	case DIALOG_LOCK_ERROR_22:
                builder.setIcon(android.R.drawable.stat_sys_warning)
                .setTitle(getText(R.string.caption_warning_message))
                .setMessage(this.getText(R.string.str_lock_error_22))
                .setCancelable(false)
                .setPositiveButton(getText(R.string.ok_message),
                		new AlarmLockError22OkListener(this));
                dialog = builder.create();
                break;	
            // Uses the battery error text with its own OK listener; handleLockResult shows it for
            // BLE status 6.
            case DIALOG_LOCK_ERROR_27:
                builder.setIcon(android.R.drawable.stat_sys_warning)
                .setTitle(getText(R.string.caption_warning_message))
                .setMessage(this.getText(R.string.str_lock_battery_error))
                .setCancelable(false)
                .setPositiveButton(getText(R.string.ok_message),
            		new AlarmLockError27OkListener(this));
                dialog = builder.create();
            	break;
            // Titled with caption_warning_msg, unlike the other warnings.
            case DIALOG_NO_BLUETOOTH_LE:
                builder.setIcon(android.R.drawable.stat_sys_warning)
                .setTitle(getText(R.string.caption_warning_msg))
                .setMessage(this.getText(R.string.str_no_bluetooth_le))
                .setCancelable(false)
                .setPositiveButton(getText(R.string.ok_message),
                		new AlarmNoBluetoothLeOkListener(this));
                dialog = builder.create();
            	break;
            case DIALOG_LOCK_FAILED:
                builder.setIcon(android.R.drawable.stat_sys_warning)
                .setTitle(getText(R.string.caption_warning_message))
                .setMessage(this.getText(R.string.str_lock_error))
                .setCancelable(false)
                .setPositiveButton(getText(R.string.ok_message),
                		new AlarmLockFailedOkListener(this));
                dialog = builder.create();
                break;	   
            case DIALOG_LOCK_STATUS_8:
                builder.setIcon(android.R.drawable.stat_sys_warning)
                .setTitle(getText(R.string.caption_warning_message))
                .setMessage(this.getText(R.string.str_lock_error_status_8))
                .setCancelable(false)
                .setPositiveButton(getText(R.string.ok_message),
                		new AlarmLockBusyOkListener(this));
                dialog = builder.create();
                break;	      
            case DIALOG_LOCK_STATUS_11:
                builder.setIcon(android.R.drawable.stat_sys_warning)
                .setTitle(getText(R.string.caption_warning_message))
                .setMessage(this.getText(R.string.str_lock_error_status_11))
                .setCancelable(false)
                .setPositiveButton(getText(R.string.ok_message),
                		new AlarmCancelClickListener(this));
                dialog = builder.create();
                break;	                
            default:
                dialog = null;
       }
       return dialog;
	}
	
	
	/**
	 * Updates which buttons are visible on the alarm window,
	 * should be called on all changes in alarm state.
	 */
	private void updateButtons() {
		// Three cases by status: Completed hides all three buttons, Unhandled is set up after this
		// chain, and every other status restores the take and just-watch layout.
		Button actionButton = (Button)findViewById(R.id.bAlarmAction);
		Button taking = (Button) findViewById(R.id.bAlarmTaking);
		Button reject = (Button) findViewById(R.id.bAlarmReject);

		if ("Completed".equals(alarm.status)) {
			reject.setVisibility(View.INVISIBLE);
			taking.setVisibility(View.INVISIBLE);
			actionButton.setVisibility(View.GONE);
		} else if ("Unhandled".equals(alarm.status)) {
			// Do nothing
		} else {
			// reset to standard alarm window state
			taking.setText(R.string.btnTaking);
			reject.setVisibility(View.VISIBLE);
			reject.setClickable(true);
			reject.setText(R.string.btnJustWatch);
			reject.setBackgroundResource(R.drawable.layout_button_green);
			// With alarm RFID enabled, the action button appears when the consumer has locks or
			// its RFID starts with the fixed prefix below, compared in lower case; otherwise its
			// visibility is left unchanged. The session alarm must be non-null here.
			if (getApp().settings.enableAlarmRFID) {
				Vector<LockInfo> locks = getApp().visitRequest.serviceConsumer.locks;
				boolean isAlarmRFID = false;
				if (alarm.serviceConsumer != null) {
					if (!TextUtils.isEmpty(alarm.serviceConsumer.rfid)) {
						if (alarm.serviceConsumer.rfid.toLowerCase().startsWith("00a096")) {
							isAlarmRFID = true;
						}
					}
				}
						
				if ((locks != null && locks.size() > 0) || isAlarmRFID ) {
					actionButton.setVisibility(View.VISIBLE);
				}
			}
		}
		// In Unhandled the action button is hidden, reject is shown in red as Reject only if
		// enabled in settings, and taking becomes Cancel, which onBackPressed checks for.
		if ("Unhandled".equals(alarm.status)) {
			actionButton.setVisibility(View.GONE);
			if (!getApp().settings.alarmRejectButtonEnabled) {
				reject.setVisibility(View.GONE);
				reject.setClickable(false);
			} else {
				reject.setVisibility(View.VISIBLE);
				reject.setClickable(true);
				reject.setText(R.string.btnReject);
				reject.setBackgroundResource(R.drawable.layout_button_red);	
			}
			taking.setText(R.string.btnCancel);
		}
	}
	
	/** Opens the reason selection used for signing the alarm. */
	public final void openReasonSelection() {
		// Request code 1 sends the result to the signing branch of onActivityResult.
		startActivityForResult(new Intent(this, ReasonSelectionActivity.class), 1);
	}
	
	/**
	 * Shows the accepting dialog and sends a 30 s accept-timeout message to uiHandler, then marks
	 * the alarm Accepted locally with the current time and sends an accept task through the
	 * alarm's dispatcher, passing whether the network is connected. The confirmation arrives later
	 * as status Assigned in handleStatusChange, which closes the dialog and clears accepting; the
	 * dispatcher must be non-null.
	 */
	public final void takeAlarm() {
		showDialog(DIALOG_ACCEPTING);
		accepting = true;
		Message msg = uiHandler.obtainMessage(MSG_ACCEPT_TIMEOUT);
		uiHandler.sendMessageDelayed(msg, 30000);
		getApp().getConnectionState().monitor(this.alarm);
		Alarm alrm = this.alarm;
		AlarmEventHandler eventHandler = new AlarmEventHandler(this);
		SessionManager session = getApp();
		MessageLog.log("Taking alarm.");
		alrm.statusTime = AppIcon.now();
		alrm.status = "Accepted";
		alrm.dispatcher.sendMessage(new AcceptAlarmTask(alrm, alrm, "Accepted", eventHandler), session.isNetworkConnected());
	}
	
	/**
	 * Records the reason and finish time, sets the alarm Completed and builds a task message with
	 * the fields to report. Time spent is in whole seconds: 125400 ms between start and finish
	 * gives 125, and a missing time gives 0. The message goes through the alarm's dispatcher when
	 * there is one, otherwise through the primary DM80 connection for alarm type "DM80-1" and the
	 * secondary connection for any other type.
	 */
	private void signAlarm(String reasonId, String reasonString) {
		Alarm alrm = this.alarm;
		SessionManager session = getApp();
		MessageLog.log("Signing alarm.");
		alrm.signature = reasonString;
		alrm.finishTime = AppIcon.now();
		alrm.reasonId = reasonId;
		alrm.setStatus("Completed");
		session.getConnectionState();
		AlarmTaskMessage message = new AlarmTaskMessage();
		message.timeSpentOnAlarm = alrm.finishTime != null && alrm.startTime != null
				? (int) (alrm.finishTime.getTime() - alrm.startTime.getTime()) / 1000 : 0;
		message.presenceVerificationMethod = alrm.presenceVerificationMethod;
		message.operator = alrm.operator;
		message.alarmCode = alrm.alarmCode;
		message.alarmNr = alrm.alarmNr;
		message.alarmReasonID = alrm.reasonId;
		message.personnelId = alrm.personnelId;
		if (alrm.dispatcher != null) {
			alrm.dispatcher.sendMessage(new TaskMessageXml(message), session.isNetworkConnected());
		} else if (alrm.alarmType.equals("DM80-1")) {
			SessionManager.getDm80Client().primaryConnection.sendMessage(new TaskMessageXml(message), session.isNetworkConnected());
		} else {
			SessionManager.getDm80Client().secondaryConnection.sendMessage(new TaskMessageXml(message), session.isNetworkConnected());
		}
	}
	
	/**
	 * Stops the unhandled timer, marks the alarm Rejected with the current time and sends a reject
	 * request, then drops the session alarm, detaches the listener and closes; the dispatcher must
	 * be non-null.
	 */
	public final void rejectAlarm() {
		stopUnhandledTimer();
		Alarm alrm = this.alarm;
		SessionManager session = getApp();
		MessageLog.log("Rejecting alarm.");
		alrm.statusTime = AppIcon.now();
		alrm.status = "Rejected";
		alrm.dispatcher.sendMessage(new AlarmRejectRequest(alrm, "Rejected"), session.isNetworkConnected());
		getApp().visitRequest = null;
		this.alarm.removeListener(statusListener);
		finish();
	}
	
	/**
	 * Mail is offered only for completed alarms, and the lock and unlock items (ids 1 and 2) only
	 * when the consumer has locks; the items reflect the state at the moment the menu is built.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		if (alarm != null && alarm.status.equals("Completed")) {
			menu.add(0, MENU_MAIL, 0, getText(R.string.str_send_mail)).setIcon(android.R.drawable.ic_menu_send);
		}
		if (getApp().visitRequest != null && getApp().visitRequest.serviceConsumer != null) {
			Vector locks = getApp().visitRequest.serviceConsumer.locks;
			if (locks != null && locks.size() > 0) {
				menu.add(0, 1, 0, R.string.str_lock).setIcon(android.R.drawable.ic_lock_lock);
				menu.add(0, 2, 0, R.string.str_unlock).setIcon(android.R.drawable.ic_lock_lock);
			}
		}
		return true;
	}
	
	/**
	 * Items 1 and 2 follow the same flow: with Bluetooth off the enable dialog is shown; when
	 * resolveLock returns a lock it is acted on directly; only when it returns null, meaning
	 * several candidates, are the consumer's locks scanned. Nothing happens without a Bluetooth
	 * adapter.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = true;
		switch (item.getItemId()) {
			case 1:
				if (bluetoothAdapter != null) {
					if (!bluetoothAdapter.isEnabled()) {
						showDialog(DIALOG_BLUETOOTH_OFF);
						break;
					}
					// resolveLock builds a new Lock on each call, so the lock passed on is a
					// second instance, not the one tested.
					if (resolveLock() != null) {
						lockDoor(resolveLock());
						break;
					}
					if (getApp().visitRequest != null && getApp().visitRequest.serviceConsumer != null) {
						searchLocksToLock(getApplicationContext(), getApp().visitRequest.serviceConsumer.locks);
					}
				}
				break;
			case 2:
				if (bluetoothAdapter != null) {
					if (!bluetoothAdapter.isEnabled()) {
						showDialog(DIALOG_BLUETOOTH_OFF);
						break;
					}
					if (resolveLock() != null) {
						unlockDoor(resolveLock());
						break;
					}
					if (getApp().visitRequest != null && getApp().visitRequest.serviceConsumer != null) {
						searchLocksToUnlock(getApplicationContext(), getApp().visitRequest.serviceConsumer.locks);
					}
				}
				break;
			case 9:
				// The screen may not be captured while the window is secure
				getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
				captureScreen();
				startActivity(new Intent(this, MailActivity.class));
				// The secure flag is restored right after the capture and the start of
				// MailActivity.
				getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
				break;
			default:
				handled = false;
				break;
		}
		return handled;
	}
	
    /**
     * Any earlier discovery dialog is dismissed and replaced; discovery results arrive in
     * discoveryReceiver. With Bluetooth off the enable dialog is shown instead, and without an
     * adapter nothing happens.
     */
    private void findLocks() {
    	if (bluetoothAdapter != null) {
    		// Bluetooth is off, fix this and retry
    		if (!bluetoothAdapter.isEnabled()) {
    			showDialog(DIALOG_BLUETOOTH_OFF);
    		}
    		else {
    			// Bluetooth is on, search for devices
    			if (discoveryDialog != null) {
    				if (discoveryDialog.isShowing())
    					discoveryDialog.dismiss();
    				discoveryDialog = null;
    			}
    			
    			discoveryDialog = ProgressDialog.show(this, "",
    					this.getText(R.string.str_searching_device), true);
    			
    			bluetoothAdapter.startDiscovery();
    		}
    	}
    }
    
    /**
     * Device type 3 goes to the BT LE flow with operation 1; other locks are unlocked directly
     * with the user name and a new user session, and AlarmLockCheckCallback receives the progress
     * dialog.
     */
    private void unlockDoor(Lock someLock) {
    	// If BT LE Lock
    	if (someLock.getDeviceType() == 3) {
    		startBleLockOperation(someLock, 1);
    		return;
    	}
    	ProgressDialog dialog = ProgressDialog.show(this, "",
    			this.getText(R.string.str_unlocking), true);
    	AlarmLockCheckCallback callback = new AlarmLockCheckCallback(this, dialog);
    	someLock.unlock(getApp().getUser().name,
    			getApp().createUserSession(), true, getApp(), callback);    	
    }
    
    /**
     * Same split as unlockDoor, with operation 2 for BT LE and AlarmLockStatusCallback for direct
     * locking.
     */
    private void lockDoor(Lock someLock) {
    	// If BT LE Lock
    	if (someLock.getDeviceType() == 3) {
    		startBleLockOperation(someLock, 2);
    	} else {
    		// Or DM80 lock
    		ProgressDialog dialog = ProgressDialog.show(this, "",
			this.getText(R.string.str_connecting_lock), true);
    		AlarmLockStatusCallback callback = 
    		new AlarmLockStatusCallback(this, dialog);
    		someLock.lock(getApp().getUser().name, getApp().createUserSession(), true, getApp(), callback);			    	
    	}
    }
    
    /** Unlocks (1) or locks (2) a BT LE lock through LockChainActivity; its result comes to onActivityResult. */
    private void startBleLockOperation(Lock someLock, int operation) {
    	// Check if phone supports BT LE
    	if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
    		showDialog(DIALOG_NO_BLUETOOTH_LE);
    	} else {
    		// onActivityResult reads the operation and the lock back from the result intent under
    		// the same keys, and request code 2 marks the BLE branch.
    		Intent netPend = new Intent(this, LockChainActivity.class);
    		netPend.putExtra(LockUtils.lockAddressKey, someLock.lockAddress);
    		netPend.putExtra("Lock", someLock);
    		netPend.putExtra(LockChainActivity.EXTRA_LOCK_OPERATION, operation);
    		startActivityForResult(netPend, 2);
    	}
    }
    
	/**
	 * Dispatches on the result code first, then on the request code.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (resultCode) {
			case RESULT_OK:
				if (requestCode == 1) {
					// Signing hides the window, sends the completion, releases the session alarm
					// and finishes; data must be non-null here, since nothing checks it.
					setVisible(false);
					String reasonString = data.getStringExtra(EXTRA_REASON_STRING);
					String reasonId = data.getAction();
					signAlarm(reasonId, reasonString);
					getApp().serverConnection.active = false;
					getApp().visitRequest = null;
					finish();
					return;
				}
				// A BLE result is handled only when a lock comes back; if values are null,
				// handleLockResult shows the lock-failed dialog.
				if (requestCode == 2 && data != null) {
					BleConfigurationValues values = (BleConfigurationValues) data.getSerializableExtra(LockChainActivity.EXTRA_CONFIGURATION_VALUES);
					int operation = data.getIntExtra(LockChainActivity.EXTRA_LOCK_OPERATION, 0);
					Lock lock = (Lock) data.getSerializableExtra("Lock");
					if (lock != null) {
						String lockAddress = lock.lockAddress;
						handleLockResult(lock, values, operation, 0, 0);
					}
					if (values != null) {
						MessageLog.log(values.toString());
						return;
					}
				}
				return;
			// A cancelled reason selection falls through to setVisible(true) to show the screen
			// again, while a cancelled BLE operation returns unchanged; any other result code also
			// reaches setVisible(true).
			case RESULT_CANCELED:
				if (requestCode == 1) {
					break;
				}
				return;
			default:
				break;
		}
		setVisible(true);
	}
	
	/** Reports the result of a BT LE lock operation and shows the matching warning. */
	private void handleLockResult(Lock lock, BleConfigurationValues values, int operation, int extraCode, int extraValue) {
		// Operation 1 reports state 0 and vibrates once for 600 ms; any other operation reports
		// state 1 and vibrates with the pattern.
		int lockState = operation == 1 ? 0 : 1;
		if (operation == 1) {
			if (vibrator != null) {
				vibrator.vibrate(600L);
			}
		} else if (vibrator != null) {
			vibrator.vibrate(LockInfo.VIBRATE_PATTERN, -1);
		}
		boolean batteryError = false;
		boolean batteryWarning = false;
		// battery_state 1 or 2 gives the warning and 3 the error; the result is reported through
		// the lock only when values exist.
		if (values != null) {
			if (values.battery_state == 1 || values.battery_state == 2) {
				batteryWarning = true;
			} else if (values.battery_state == 3) {
				batteryError = true;
			}
			lock.sendLockMessage(values, lockState, 0, getApp());
		}
		// Dialogs follow a priority: battery error, battery warning, missing values, then status
		// 6, 8, 11, any other positive status, and -1. battery_state 2 with status 8 shows only
		// the battery warning, and status 0 with a normal battery shows nothing.
		try {
			if (batteryError) {
				showDialog(DIALOG_BATTERY_ERROR);
			} else if (batteryWarning) {
				showDialog(DIALOG_BATTERY_WARNING);
			} else if (values == null) {
				showDialog(DIALOG_LOCK_FAILED);
			} else if (values.status == 6) {
				showDialog(DIALOG_LOCK_ERROR_27);
			} else if (values.status == 8) {
				showDialog(DIALOG_LOCK_STATUS_8);
			} else if (values.status == 11) {
				showDialog(DIALOG_LOCK_STATUS_11);
			} else if (values.status > 0) {
				showDialog(DIALOG_LOCK_FAILED);
			} else if (values.status == -1) {
				showDialog(DIALOG_NO_BLUETOOTH_LE);
			}
		} catch (Exception e) { }
	}
	
	/**
	 * Restarts the 10-minute inactivity timeout; clearing first keeps a single pending runnable.
	 */
	private void resetTimeout() {
		clearTimeout();
		this.timeoutRunnable = new AlarmTimeoutRunnable(this);
    	timerHandler.postDelayed(timeoutRunnable, 600000);
	}
	
	
	private void clearTimeout() {
		timerHandler.removeCallbacks(this.timeoutRunnable);
	}
	
	/**
	 * Passing null removes every pending runnable and message on timerHandler at once, which
	 * covers the inactivity, unhandled and incoming-call timers.
	 */
	private void clearCallbacks() {
		timerHandler.removeCallbacksAndMessages(null);
	}
	
    /** Restarts the unhandled alarm timer. */
	public final synchronized void startUnhandledTimer() {
		stopUnhandledTimer();
		
		unhandledRunnable = new AlarmUnhandledRunnable(this);
		
		// 20000 ms, so the unhandled runnable fires 20 s after the latest restart.
		timerHandler.postDelayed(unhandledRunnable, 20000);
	}
	
    /** Stops the unhandled alarm timer */
    public void stopUnhandledTimer() {
    		timerHandler.removeCallbacks(unhandledRunnable);
	}
    
	/**
	 * Same as the inline setup in handleStatusChange: incomingCallTimeout seconds times 1000, so
	 * 45 gives 45000 ms.
	 */
	private void startIncomingCallTimer() {
		stopIncomingCallTimer();
		incomingCallRunnable = new AlarmShowDialogRunnable(this);
		int timeoutMilli = this.getApp().settings.incomingCallTimeout * 1000;
		timerHandler.postDelayed(incomingCallRunnable, timeoutMilli);
	}
	
	private void stopIncomingCallTimer() {
		timerHandler.removeCallbacks(incomingCallRunnable);
	}
	
	/**
	 * Writes a JPEG of the whole window at quality 90 to picture.jpg in the app's files directory,
	 * replacing any earlier capture. The bitmap is copied from the drawing cache before the cache
	 * is disabled, because disabling it destroys the cached bitmap; write errors are only printed.
	 */
	private void captureScreen() {
        String mPath = getFilesDir().toString() + "/picture.jpg";

		// create bitmap screen capture
		View v1 = getWindow().getDecorView();
		 v1.setDrawingCacheEnabled(true);
		Bitmap bitmap = Bitmap.createBitmap(v1.getDrawingCache());
		 v1.setDrawingCacheEnabled(false);
		File imageFile = new File(mPath);
		 
	    FileOutputStream outputStream = null;
	    try {
	        outputStream = new FileOutputStream(imageFile);
	        int quality = 90;
	        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, outputStream);
	        outputStream.flush();
	        outputStream.close();
	    } catch (FileNotFoundException e) {
	        e.printStackTrace();
	    } catch (IOException e) {
	        e.printStackTrace();
	    } finally {
	        if (outputStream != null) {
	            try {
	                outputStream.close();
	            } catch (IOException e) {
	                e.printStackTrace();
	            }
	        }
	    }
	}
	
	/**
	 * Returns a Lock built from the only consumer lock for which isLegacyDevice is false,
	 * collected into legacyLocks. With no session alarm, no consumer, no locks or no such lock it
	 * returns a Lock over an empty LockInfo, so callers get a non-null value; only when two or
	 * more match does it return null, so three locks of which two pass the check give null.
	 */
	private Lock resolveLock() {
		Lock currLock = null;
		if (getApp().visitRequest == null
				|| getApp().visitRequest.serviceConsumer == null)
			currLock = new Lock(new LockInfo());// Non-null
		else {
		Vector<LockInfo> locks = getApp().visitRequest.serviceConsumer.locks;
		
		if (locks != null && locks.size() > 0)
		{
			Vector<LockInfo> legacyLocks = new Vector<LockInfo>();
			
			for (int i = 0, len = locks.size(); i < len; i++) {
				if (!Dm80ConnectionListener.isLegacyDevice(locks.get(i))) {
					legacyLocks.add(locks.get(i));
				}
			}
			
			if (legacyLocks.size() > 0) {
				if (legacyLocks.size() == 1) {
					LockInfo info = legacyLocks.firstElement();
					
					if (info != null)
						currLock = new Lock(info);
					else currLock = new Lock(new LockInfo());// Non-null
				}
				else {
					MessageLog.log("Found more than on lock return null");
				}
			}
			else currLock = new Lock(new LockInfo());// Non-null
		} else {
			currLock = new Lock(new LockInfo());// Non-null
		}
		}
		
		return currLock;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		boolean ret = super.onKeyDown(keyCode, event);
		
		// A long press of Menu is consumed after the default handling; other keys keep the default
		// result.
		if (keyCode == KeyEvent.KEYCODE_MENU && event.isLongPress()) {
			return true;
		}
		
		return ret;
	}
	
	/**
	 * Shows a connecting dialog and scans the given locks, passing the dialog to
	 * LockSearchListener; the unlock variant below differs only in using LockSearchRetryListener.
	 */
	private void searchLocksToLock(Context context, Vector locks) {
		ProgressDialog dialog = ProgressDialog.show(this, "", getText(R.string.str_connecting_lock), true);
		new LockScanner().findLocksInVector(context, new LockSearchListener(this, dialog), locks);
	}
	
	private void searchLocksToUnlock(Context context, Vector locks) {
		ProgressDialog dialog = ProgressDialog.show(this, "", getText(R.string.str_connecting_lock), true);
		new LockScanner().findLocksInVector(context, new LockSearchRetryListener(this, dialog), locks);
	}
}
