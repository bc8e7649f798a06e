/*
 * Finds nearby door locks by Bluetooth, lists them with the service consumer each belongs to, and
 * starts the unlock or visit flow for the row the user picks. Scanning is either a BLE LE scan or
 * classic discovery, depending on the device's features. Each address reported back goes through
 * handleFoundAddress, which matches it against stored lock records or the locks of planned visits
 * and adds rows to foundDevices, the list that also backs the adapter. Lock operations for device
 * type 3 run in LockChainActivity, and their result returns through onActivityResult to
 * handleLockResult, which updates the current visit and battery data, sends a lock message and
 * then moves on or shows an error dialog. The static methods that take an instance expose private
 * state and actions to code outside the class.
 */
package se.evvitor.sttmobile.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Message;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.Vector;

import se.evvitor.sttmobile.R;
import se.evvitor.sttmobile.ble.LockChainActivity;
import se.evvitor.sttmobile.ble.data.BleConfigurationValues;
import se.evvitor.sttmobile.data.LockInfo;
import se.evvitor.sttmobile.data.PersonnelActivity;
import se.evvitor.sttmobile.data.ServiceConsumer;
import se.evvitor.sttmobile.visit.Visit;
import se.jalrizo.mobile.lock.Lock;

import unnamed.ActivityHandler;
import unnamed.ActivityHeaderHelper;
import unnamed.BleClearLockListener;
import unnamed.BleConfirmCancelListener;
import unnamed.BleDialogCancelListener;
import unnamed.BleNotifyCancelListener;
import unnamed.BleProgressDialogSetup;
import unnamed.BleScanCallback;
import unnamed.BleWarnCancelListener;
import unnamed.CancelButtonListener;
import unnamed.CancelDialogOnClickListener;
import unnamed.CancelOnClickListener;
import unnamed.ClearLockOnClickListener;
import unnamed.DialogCancelListener;
import unnamed.FinishActivityOnClickListener;
import unnamed.FindlockAndBleReceiver;
import unnamed.FindlockBleFirmwareUpgradeHandler;
import unnamed.LockInfoStore;
import unnamed.LockMessageCallback;
import unnamed.LockUserListAdapter;
import unnamed.LockUtils;
import unnamed.MessageLog;
import unnamed.NfcForegroundHelper;
import unnamed.PersonInfoStore;
import unnamed.SharedStateHolder;
import unnamed.Dm80ConnectionListener;
import unnamed.FindlockBleVisitUnlockCallback;

/**
 * Lint API-level checks are suppressed for the whole class because it calls BLE APIs such as
 * BluetoothManager and startLeScan, which only exist from API level 18.
 */
@SuppressLint("NewApi")
public class FindlockAndBleActivity extends SttMobileLockActivity implements View.OnClickListener, AdapterView.OnItemClickListener
{
	private BluetoothAdapter bluetoothAdapter;
	private ListView deviceList;
	private LockUserListAdapter deviceListAdapter;
	/**
	 * The same Vector instance is handed to the list adapter in onCreate and is only cleared or
	 * appended to, never replaced, so the adapter keeps seeing it once notifyDataSetChanged is
	 * called.
	 */
	private Vector<LockUserInfo> foundDevices = new Vector<LockUserInfo>();
	private NfcForegroundHelper bleHelper;
	
	public Button scanButton;
	public ProgressBar progressBar;
	public TextView statusText;
	/**
	 * Written only through setPendingLock and read only through getPendingLock.
	 */
	private Lock pendingLock = null;
	public Vibrator vibrator;
	/**
	 * Taken from the "start_search" intent extra and used once by onResume, which then resets it
	 * so that later resumes do not search again.
	 */
	private boolean startSearchOnResume = false;
  public static String batteryLowExtra = "BatteryLow";
  public boolean visible = false;
	/**
	 * Lets onDestroy call unregisterReceiver only when a discovery method has registered
	 * discoveryReceiver; unregistering a receiver that was never registered throws.
	 */
	private boolean receiverRegistered = false;
	private LockUserInfo selectedLockUser = null;
	/**
	 * Set by startLeScan and checked by stopScanning so stopLeScan is only called after a scan was
	 * started; clearLeScanning resets it.
	 */
	private boolean leScanning = false;
	
	/**
	 * Delay in milliseconds before the stopScanWhat message that startLeScan posts reaches
	 * scanHandler.
	 */
	private static final long scanTimeoutMs = 1000;
	/**
	 * The what value of the delayed message that startLeScan sends to scanHandler.
	 */
	private static final int stopScanWhat=4;
	private static final String lSttPrefix = "lSTT";
	private static final String nSttPrefix = "nSTT";
	
	public static BluetoothAdapter.LeScanCallback getLeScanCallback(FindlockAndBleActivity instance)
	{
	  return instance.leScanCallback;
	}
	/**
	 * The instance argument is ignored; the call goes straight to the static findFirstLock.
	 */
	public static LockInfo findFirstLockForConsumer(
	    FindlockAndBleActivity instance, ServiceConsumer consumer)
	{
	  return findFirstLock(consumer);
	}
	/**
	 * Returns the lock it stored, so the caller can assign and use the value in one expression.
	 */
	public static Lock setPendingLock(FindlockAndBleActivity instance, Lock lock)
	{
	  instance.pendingLock = lock;
	  return lock;
	}
	public static void startUnplannedVisitFor(
	    FindlockAndBleActivity instance, LockUserInfo lockUserInfo)
	{
	  instance.startUnplannedVisit(lockUserInfo);
	}
	/**
	 * Does the same as unlockFromInfo, but on the given instance: discovery is cancelled first, an
	 * indeterminate progress dialog is shown, and the unlock is started with the user's name and a
	 * new session; the dialog and lock go to LockMessageCallback.
	 */
	public static void unlockFromScan(
	    FindlockAndBleActivity instance, LockInfo lockInfo)
	{
	  // Stop looking for announcing locks
	    if (instance.bluetoothAdapter != null) 
	    	instance.bluetoothAdapter.cancelDiscovery();
	    ProgressDialog dialog = ProgressDialog
	        .show(
	            instance,
	            "",
	            instance.getText(R.string.ProgUnlock),
	            true);
	    Lock lock = new Lock(lockInfo);
	    lock.unlock(instance.getApp().getUser().name, instance
	        .getApp().createUserSession(), true, instance.getApp(),
	        new LockMessageCallback(instance, dialog, lock));
	}

	/**
	 * The value argument is ignored; the flag is always cleared and false is always returned.
	 */
	public static boolean clearLeScanning(
	    FindlockAndBleActivity instance, boolean value)
	{
	  instance.leScanning = false;
	  return false;
	}
	public static BluetoothAdapter getBluetoothAdapter(
	    FindlockAndBleActivity instance)
	{
	  return instance.bluetoothAdapter;
	}
	/**
	 * Same steps as upgradeFirmware: all three dialogs are made up front, the progress dialog is
	 * set up on the UI thread, and all three go to the upgrade handler together with the lock.
	 */
	public static void runFirmwareUpgrade(FindlockAndBleActivity instance, Lock lock)
	{
	  final ProgressDialog upgradeDialog = new ProgressDialog(instance);
	  final AlertDialog msgDialog = new AlertDialog.Builder(instance).create();
	  final ProgressDialog waitDialog = new ProgressDialog(instance);
	  instance.runOnUiThread(new BleProgressDialogSetup(instance, upgradeDialog));
	  lock.upgradeToRecommendedFirmware(instance.getApp(),
	    SharedStateHolder.getShared(),
	    new FindlockBleFirmwareUpgradeHandler(instance,
	        lock,
	        upgradeDialog,
	        waitDialog,
	        msgDialog));
	}
	/**
	 * Cancels a discovery that is already running, registers discoveryReceiver for both
	 * found-device and discovery-finished broadcasts, and starts discovery again. Unlike
	 * startDiscoveryWithUi, it leaves the list and the UI as they are and does not check for a
	 * missing adapter.
	 */
	public static void startDiscoveryWithReceiver(
	    FindlockAndBleActivity instance)
	{
    if (instance.bluetoothAdapter.isDiscovering())
    {
      MessageLog.log("*********isdiscovering");
      instance.bluetoothAdapter.cancelDiscovery();
    }
    
    IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
    instance.registerReceiver(instance.discoveryReceiver, filter);
    instance.receiverRegistered = true;
    
    filter = new IntentFilter(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
    instance.registerReceiver(instance.discoveryReceiver, filter);
    instance.bluetoothAdapter.startDiscovery();
	}

	/**
	 * Returns the live list that backs the adapter, not a copy.
	 */
	public static Vector getFoundDevices(FindlockAndBleActivity instance)
	{
	  return instance.foundDevices;
	}
	
	public static Lock getPendingLock(FindlockAndBleActivity instance)
	{
	  return instance.pendingLock;
	}
	public static LockUserInfo getSelectedLockUser(FindlockAndBleActivity instance)
	{
	  return instance.selectedLockUser;
	}
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
	    ActivityHeaderHelper.setupScreen(R.layout.find_lock, this,getApp());

		// Foreground dispatch of this helper is switched on in onResume and off in onPause.
		bleHelper = new NfcForegroundHelper(this, 0, true);

		vibrator=(Vibrator) getSystemService(Context.VIBRATOR_SERVICE); 
		
		Intent intent = this.getIntent();
		if(intent!=null)
			startSearchOnResume = intent.getBooleanExtra("start_search", false);
		
		deviceList = (ListView)findViewById(R.id.devicelist);
		statusText = (TextView)findViewById(R.id.textStatus);
		progressBar = (ProgressBar)findViewById(R.id.progressBar);
		scanButton = (Button)findViewById(R.id.buttonStartSearch);
		scanButton.setOnClickListener(this);
		
		// The adapter reads from foundDevices directly and gets this activity both as context and
		// as an extra argument.
		deviceListAdapter = new LockUserListAdapter(this, this, R.layout.find_lock_item, foundDevices);
		deviceList.setAdapter(deviceListAdapter);
	    deviceList.setOnItemClickListener(this);
	    
	    // With BLE support the adapter comes from BluetoothManager. Otherwise the legacy
	    // getDefaultAdapter is used, which returns null on hardware without Bluetooth, so later
	    // code must allow for a null adapter.
	    if(getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE))
	    {
	    	final BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
	        bluetoothAdapter = bluetoothManager.getAdapter();
	    }
	    else
			bluetoothAdapter=BluetoothAdapter.getDefaultAdapter();			
	}
	
	@Override
	protected void onDestroy()
  {
    super.onDestroy();
    
    // Empties the list, stops any discovery still running, and unregisters the receiver only if a
    // discovery method registered it.
    clearDeviceList();
    if (bluetoothAdapter != null) 
    	bluetoothAdapter.cancelDiscovery();
		if (receiverRegistered)
			unregisterReceiver(discoveryReceiver);
  }
	
	/**
	 * Returns without doing anything when the device has no Bluetooth adapter. Otherwise it
	 * restarts classic discovery from an empty list and switches the UI to its searching state:
	 * status text, visible progress bar, and the scan button disabled and relabelled cancel.
	 */
	private void startDiscoveryWithUi()
	{
    if (bluetoothAdapter == null)
    {
      return;
    }
    if (bluetoothAdapter.isDiscovering())
    {
      MessageLog.log("*********isdiscovering");
      bluetoothAdapter.cancelDiscovery();
    }

    clearDeviceList();
    
    IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
    registerReceiver(discoveryReceiver, filter);
    receiverRegistered = true;
    
    filter = new IntentFilter(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
    registerReceiver(discoveryReceiver, filter);
    statusText.setText(R.string.FindLockStatusSearchBagLock);
    progressBar.setVisibility(View.VISIBLE);
    scanButton.setEnabled(false);
    scanButton.setText(R.string.cancel);
		bluetoothAdapter.startDiscovery();
	}
	
	/**
	 * Built when the object is constructed, with this activity, so it exists before onCreate or
	 * any discovery method registers it.
	 */
	private final BroadcastReceiver discoveryReceiver = new FindlockAndBleReceiver(this);

  private BluetoothAdapter.LeScanCallback leScanCallback = new BleScanCallback(this);
	
	private final ActivityHandler scanHandler=new ActivityHandler(this);
	
	/**
	 * Restarts classic discovery with the same receiver registration as startDiscoveryWithUi, but
	 * keeps the current list and UI and does not check the adapter for null.
	 */
	private void startDiscoveryQuiet()
	{
    if (bluetoothAdapter.isDiscovering())
    {
      MessageLog.log("*********isdiscovering");
      bluetoothAdapter.cancelDiscovery();
    }

    IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
    registerReceiver(discoveryReceiver, filter);
    receiverRegistered = true;
    
    filter = new IntentFilter(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
    registerReceiver(discoveryReceiver, filter);
    bluetoothAdapter.startDiscovery();
	}
	
	/**
	 * The adapter is notified after clearing so the ListView drops rows that are no longer in
	 * foundDevices.
	 */
	private void clearDeviceList()
	{
		foundDevices.clear();
		deviceListAdapter.notifyDataSetChanged();
	}
	
	private static String cachedAddress;

	/**
	 * Only addresses that start with one of two fixed prefixes are treated as locks; all others
	 * are logged and ignored. Stored lock records with this address are tried first, and planned
	 * visits are searched only when that lookup returns nothing or fails.
	 */
	private void handleFoundAddressInstance(String adress, Context context)
	{
		MessageLog.log("adress: " + adress);
		if(adress.startsWith("00:02:5B") || adress.startsWith("18:E2:88"))
		{			
			MessageLog.log("Found lock: " + adress);
			
			Vector<LockInfo> locks = null;
			// A database failure is logged and leaves locks null, which sends control on to the
			// planned-visit search below.
			try
			{
				MessageLog.log("Trying to find lock in db");
				LockInfoStore lockInfoStore = new LockInfoStore(context);
				locks = LockInfoStore.readLockInfoListSafely(lockInfoStore.queryLockInfoByAddress(adress));
			}
			catch (Exception e) 
			{
				MessageLog.log("Error while trying to retrieve lock: " + e.getMessage());
				MessageLog.log("Stacktrace: " + e.getStackTrace());
			}
			
			if(locks!=null && locks.size()>0)
			{
				// Each record with this address yields one row candidate. A record whose consumer
				// cannot be resolved is skipped, so two records for two different consumers can
				// give two rows for one address.
				for(int i = 0; i < locks.size(); i++)
				{
					ServiceConsumer c = null;
					try
					{
						c = locks.elementAt(i).getPerson(context);
					}
					catch (Exception e) 
					{
						MessageLog.log("Error while trying to retrieve Consumer for Lock: " + e.getMessage());
						MessageLog.log("Stacktrace: " + e.getStackTrace());
					}
					
					if(c != null)
					{
						// The lock is attached to the consumer object before the row is added, so
						// the consumer's locks include it when the row is built.
						c.addLock(locks.elementAt(i));
						addLockUser(c, locks.elementAt(i));
					}
					else
						MessageLog.log("No consumer for this lock found");
				}
			}
			else
			{
				MessageLog.log("No lock found in db");

				// Fallback: every planned Visit whose consumer has a lock with exactly this
				// address adds a row. Any exception in this search is silently dropped.
				try
				{
					Vector personnelActivities = getApp().visitController.getPlannedActivities();
					if(personnelActivities != null && personnelActivities.size() > 0)
					{
						for(PersonnelActivity pa:(Vector<PersonnelActivity>)personnelActivities)
						{
							if(pa instanceof Visit)
							{
								Visit v = (Visit)pa;
								if (v.consumer != null && v.consumer.locks != null)
									{
										int count = v.consumer.locks.size();
										
										if(v.consumer.locks.size() > 0)
										{
											for(int j = 0; j < count; j++)
												if(((LockInfo)v.consumer.locks.get(j)).address.equals(adress))
													addLockUser(v.consumer, (LockInfo)v.consumer.locks.get(j));
										}
									}
							}
						}
					}
				}
				catch(Exception e) 
				{
				}
			}
		}
	}
	
	/**
	 * Builds one list row, unless an equal row already exists.
	 */
	private void addLockUser(ServiceConsumer consumer, LockInfo lockInfo)
	{
		boolean exists = false;

		boolean hasStarted = false;
    // A row is marked as started when any planned visit for this consumer has already been
    // started.
    Vector<Visit> consumerVisits = getApp().visitController.findPlannedVisitsFor(consumer);
    for (Visit cv: consumerVisits)
    {
      if (cv.isStarted())
      {
        MessageLog.log("Found a started visit");
        hasStarted = true;
        break;
      }
    }
		
    // Legacy devices are de-duplicated by lock address and all others by consumer. So a consumer
    // with two non-legacy locks gets one row, and one legacy lock shared by two consumers also
    // gets one row.
    if(Dm80ConnectionListener.isLegacyDevice(lockInfo))
    {
      for(LockUserInfo lui: foundDevices)
      {
        if(lui.lockInfo.address.equals(lockInfo.address))
        {
          exists = true;
          break;
        }
      }
    } 
    else {
      for (LockUserInfo lui: foundDevices)
      {
        if (lui.consumer.equals(consumer))
        {
          exists = true;
          break;
        }
      }
    }
    
		// New rows are appended and shown at once through the adapter.
		if(!exists)
		{
			LockUserInfo lui = new LockUserInfo(this, consumer, lockInfo, hasStarted);
			foundDevices.add(lui);
			deviceListAdapter.notifyDataSetChanged();
		}
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		MessageLog.log("FindLockActivity visible");

		visible = true;
		// The pending visit-resume flag in the app is cleared each time this screen becomes
		// visible.
		getApp().visitResumePending = false;
		bleHelper.enableForegroundDispatch();
		// Runs the automatic search that was requested through the start intent; the BLE branch
		// sets up the same UI state as onClick does before the LE scan starts.
		if(startSearchOnResume)
		{
			if(getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE))
			{
				clearDeviceList();
		    statusText.setText(R.string.FindLockStatusSearchBagLock);
		    progressBar.setVisibility(View.VISIBLE);
		    scanButton.setEnabled(false);
		    scanButton.setText(R.string.cancel);
				MessageLog.log("START_LE_SCAN");
		    startLeScan(true);
			}
			else
				startDiscoveryWithUi();
			
			// Reset so the search runs once per launch, not on every return to the screen.
			startSearchOnResume = false;
		}
	}
	
	@Override
	protected void onPause() 
	{
		super.onPause();
		MessageLog.log("FindLockActivity Notvisible");
		visible = false;
		bleHelper.disableForegroundDispatch();
	}
	
	/**
	 * Static entry point so that code outside the class can feed a discovered address into the
	 * matching logic.
	 */
	public static void handleFoundAddress(FindlockAndBleActivity instance, String adress, Context context)
  {
    instance.handleFoundAddressInstance(adress, context);
  }
	
	/**
	 * In the shown code only the scan button registers this listener. BLE devices run an LE scan
	 * from an empty list; other devices fall back to classic discovery.
	 */
	@Override
	public void onClick(View v)
	{
    MessageLog.log("onClick doDiscovery");
    if(getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE))
    {
			clearDeviceList();
      statusText.setText(R.string.FindLockStatusSearchBagLock);
      progressBar.setVisibility(View.VISIBLE);
      scanButton.setEnabled(false);
      scanButton.setText(R.string.cancel);
      startLeScan(true);
    }
    else
    {
      startDiscoveryWithUi();
    }			
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int pos, long id)
	{
		// Scanning is stopped first so no further results arrive while the selection is handled.
		stopScanning();

		Object tag = view.getTag();
		// Rows whose view tag is not a LockUserInfo are ignored.
		if(tag==null || !(tag instanceof LockUserInfo))
			return;
		
		LockUserInfo lui = (LockUserInfo)tag;		
		Vector<Visit> visits = getApp().visitController.findPlannedVisitsFor(lui.consumer);
		// A consumer with planned visits goes to LockVisitsActivity, which gets the consumer under
		// the key "myObject"; this screen then finishes.
		if (visits.size()>0)
		{
			Intent intent=new Intent(this, LockVisitsActivity.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable("myObject", lui.consumer);
			intent.putExtras(bundle);
			MessageLog.log("FindlockActivity onItemClik LockVisitsActivity");
			startActivity(intent);
			finish();			
    } 
		else 
    {
      MessageLog
          .log(" FindlockActivity onItemClik openUnplannedVisitLock");
      // With mainLockValue 0 the choice is stored and the unplanned-visit warning dialog asks for
      // confirmation, because its OK listener works from this activity. Any other value starts the
      // unplanned visit at once.
      if (lui.consumer.mainLockValue == 0)
      {
        selectedLockUser = lui;
        showDialog(dialogIdUnplanned);
      }
      else
      {
        startUnplannedVisit(lui);
      }
    }
	}
	
	/**
	 * Creates an auto-starting unplanned visit for the row's consumer and makes it the app's
	 * current visit before any unlock begins, because handleLockResult later reads the visit from
	 * there.
	 */
	private void startUnplannedVisit(LockUserInfo lui)
  {
    Visit visit = new Visit();
    visit.consumer = lui.consumer;
    visit.autoStart = true;
    // Alarm mode without action mode leaves the visit name empty; every other combination uses the
    // localized unplanned-visit name.
    if (getApp().settings.isAlarmMode() && !getApp().settings.isActionMode())
    {
      // No custom name for visits in alarm mode
      visit.name = ""; 
    }
    else
    {
      visit.name = getText(R.string.unplvisit).toString();
    }
    visit.presenceVerificationMethod = "STT-LOCK";
    getApp().currentVisit = visit;
    Lock lock = new Lock(lui.lockInfo);
    // Device type 3 locks are unlocked through LockChainActivity with operation 1, and the result
    // comes back in onActivityResult under lockChainRequestCode. Without BLE support only the
    // missing-BLE dialog is shown. All other types are unlocked directly, with a progress dialog
    // and a callback that holds the visit.
    if(lock.getDeviceType()==3)
    {
      if(!getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE))
      {
        showDialog(dialogIdBleMissing);
      }
      else
      {
        Intent iLockChain = new Intent(this, LockChainActivity.class);
        iLockChain.putExtra(LockUtils.lockAddressKey, lock.lockAddress);
        iLockChain.putExtra(LockChainActivity.operationKey, 1);
        iLockChain.putExtra("Lock", lock);

        startActivityForResult(iLockChain, lockChainRequestCode);
      }
    }
    else
    {
      ProgressDialog dialog = ProgressDialog.show(this,
          "",
          getText(R.string.ProgUnlock),
          true);
      lock.unlock(getApp().getUser().name,
          getApp().createUserSession(),
          true,
          getApp(),
          new FindlockBleVisitUnlockCallback(this, visit, dialog));
    }
  }

	/**
	 * Cancels discovery, shows an indeterminate progress dialog and starts a direct unlock whose
	 * callback gets both the dialog and the lock.
	 */
	private void unlockFromInfo(LockInfo lockInfo)	
	{
    // Stop looking for announcing locks
    if (bluetoothAdapter != null) 
    	bluetoothAdapter.cancelDiscovery();
    ProgressDialog dialog = ProgressDialog
        .show(
            this,
            "",
            getText(R.string.ProgUnlock),
            true);
    Lock lock = new Lock(lockInfo);
    lock.unlock(getApp().getUser().name,
        getApp().createUserSession(),
        true,
        getApp(),
        new LockMessageCallback(this, dialog, lock));
	}
	
	/**
	 * Returns the consumer's first lock that is not a legacy device, or null when the list is
	 * null, empty or holds only legacy devices. Example: for [legacy, A, B] it returns A.
	 */
	private static LockInfo findFirstLock(ServiceConsumer c)
	{
		if(c.locks!=null && c.locks.size()>0)
		{
			int count = c.locks.size();
			for(int i = 0; i < count; i++)
			{
				if(!Dm80ConnectionListener.isLegacyDevice((LockInfo)c.locks.get(i)))
				{
					return (LockInfo)c.locks.get(i);
				}
			}
		}
		return null;
	}
	
	/**
	 * Dialog ids passed to showDialog and matched in onCreateDialog; the last constant is the
	 * request code that onActivityResult uses to recognise LockChainActivity results.
	 */
	static final private int dialogIdConfirm = 1;
	static final private int dialogIdUnplanned = 2;
	static final private int dialogIdWarning = 3;
	static final private int dialogIdNoAccess = 20;
	static final private int dialogIdLockError = 21;
	static final private int dialogIdRetry = 22;
	static final private int dialogIdStatusError = 27;
	static final private int dialogIdBleMissing = 157;
	static final private int dialogIdBleFailure = 158;
  static final private int dialogIdLowBattery = 159;
	static final private int lockChainRequestCode = 23;
	
	/**
	 * Managed-dialog callback: Android creates each id once and keeps the dialog for later
	 * showDialog calls. An unknown id returns null. Only the unplanned and warning dialogs can be
	 * cancelled with the back key, and each dialog's OK button gets its own listener built with
	 * this activity.
	 */
	@Override
	protected Dialog onCreateDialog(int id)
	{
		Dialog dialog = null;
		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		switch(id) 
		{
		case dialogIdConfirm:
			builder.setMessage(getText(R.string.confirmexit))
			.setCancelable(false)
			.setPositiveButton(getText(R.string.yes), new ClearLockOnClickListener(this))
			.setNegativeButton(getText(R.string.no), new FinishActivityOnClickListener(this));
			dialog = builder.create();
			break;
		case dialogIdUnplanned:
			builder.setIcon(android.R.drawable.stat_sys_warning)
			.setTitle(getText(R.string.warning))
			.setMessage(getText(R.string.dialogVisitCloseOpenVisitQuestion))
			.setCancelable(true)
			.setPositiveButton(getText(R.string.ok), new BleClearLockListener(this));
			dialog = builder.create();
			break;
		case dialogIdWarning:
			builder.setIcon(android.R.drawable.stat_sys_warning)
			.setTitle(getText(R.string.warning))
			.setMessage(getText(R.string.BleDialogOpen))
			.setCancelable(true)
			.setPositiveButton(getText(R.string.ok), new BleDialogCancelListener(this));
			dialog = builder.create();
			break;
		case dialogIdNoAccess:
			builder.setIcon(android.R.drawable.stat_sys_warning)
			.setTitle(getText(R.string.warning))
			.setMessage(getText(R.string.BleDialogAccessDenied))
			.setCancelable(false)
			.setPositiveButton(getText(R.string.ok), new BleConfirmCancelListener(this));
			dialog = builder.create();
			break;
		case dialogIdLockError:
			builder.setIcon(android.R.drawable.stat_sys_warning)
			.setTitle(getText(R.string.warning))
			.setMessage(getText(R.string.BleDialogLockError))
			.setCancelable(false)
			.setPositiveButton(getText(R.string.ok), new BleNotifyCancelListener(this));
			dialog = builder.create();
			break;
		case dialogIdRetry:
			builder.setIcon(android.R.drawable.stat_sys_warning)
			.setTitle(getText(R.string.warning))
			.setMessage(getText(R.string.BleDialogBluetoothFailed))
			.setCancelable(false)
			.setPositiveButton(getText(R.string.ok), new BleWarnCancelListener(this));
			dialog = builder.create();
			break;
		case dialogIdStatusError:
			builder.setIcon(android.R.drawable.stat_sys_warning)
			.setTitle(getText(R.string.warning))
			.setMessage(getText(R.string.BleDialogOpen))
			.setCancelable(false)
			.setPositiveButton(getText(R.string.ok), new CancelOnClickListener(this));
			dialog = builder.create();
			break;
		case dialogIdBleMissing:
			builder.setIcon(android.R.drawable.stat_sys_warning)
			.setTitle(getText(R.string.attention))
			.setMessage(getText(R.string.BleInvMessage))
			.setCancelable(false)
			.setPositiveButton(getText(R.string.ok), new DialogCancelListener(this));
			dialog = builder.create();
			break;
		case dialogIdBleFailure:
			builder.setIcon(android.R.drawable.stat_sys_warning)
			.setTitle(getText(R.string.warning))
			.setMessage(getText(R.string.BleFailureMessage))
			.setCancelable(false)
			.setPositiveButton(getText(R.string.ok), new CancelDialogOnClickListener(this));
			dialog = builder.create();
			break;
		case dialogIdLowBattery:
			builder.setIcon(android.R.drawable.stat_sys_warning)
			.setTitle(getText(R.string.warning))
			.setMessage(getText(R.string.BleDialogLowBattery))
			.setCancelable(false)
			.setPositiveButton(getText(R.string.ok), new CancelButtonListener(this));
			dialog = builder.create();
		    break;
		}
		
		return dialog;
	}
	
	/**
	 * The three dialogs are created before the upgrade starts; only the progress dialog is set up
	 * here, on the UI thread, and all three are passed to the handler that follows the upgrade.
	 */
	private void upgradeFirmware(Lock lock)
	{
		final ProgressDialog upgradeDialog = new ProgressDialog(this);
		final AlertDialog msgDialog = new AlertDialog.Builder(this).create();
		final ProgressDialog waitDialog = new ProgressDialog(this);
		
		runOnUiThread(new BleProgressDialogSetup(this, upgradeDialog));

		lock.upgradeToRecommendedFirmware(getApp(), SharedStateHolder.getShared(), new FindlockBleFirmwareUpgradeHandler(this, lock, upgradeDialog, waitDialog, msgDialog));
	}
	
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
	    // Only lockChainRequestCode results that carry an intent and a "Lock" extra are handled.
	    // RESULT_OK calls handleLockResult with errorState 0 and errorCode 1, and RESULT_CANCELED
	    // with errorState 1 and the "ResultCode" extra, which defaults to -1. Any other result
	    // code is ignored.
	    switch (resultCode) {
		case Activity.RESULT_OK:
		    if (requestCode == lockChainRequestCode && intent != null) {
		    	BleConfigurationValues values = (BleConfigurationValues)intent.getSerializableExtra(LockChainActivity.configurationValuesKey);
		    	int operation = intent.getIntExtra(LockChainActivity.operationKey, 0);
		    	Lock lock = (Lock)intent.getSerializableExtra("Lock");
		    	
		    	if (lock != null)
		    	{
				    String adress = lock.lockAddress;
				    handleLockResult(lock, values, operation, 0, 1);
		    	}
		    }
		    break;
			
		case Activity.RESULT_CANCELED:
		    if (requestCode == lockChainRequestCode && intent != null) {
		    	BleConfigurationValues values = (BleConfigurationValues)intent.getSerializableExtra(LockChainActivity.configurationValuesKey);
		    	int error = intent.getIntExtra("ResultCode", -1);
		    	if (values != null) 
		    		MessageLog.log(values.toString());
		    	int operation = intent.getIntExtra(LockChainActivity.operationKey, 0);
		    	Lock lock = (Lock)intent.getSerializableExtra("Lock");

		    	if (lock != null)
		    	{
				    String adress = lock.lockAddress;
				    handleLockResult(lock, values, operation, 1, error);
		    	}
		    }
		    break;
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
		boolean returnVal=super.onKeyDown(keyCode, event);
		// A long press on the menu key is always reported as handled, whatever the superclass
		// returned.
		if(keyCode==KeyEvent.KEYCODE_MENU && event.isLongPress()) 
			returnVal=true;

		return returnVal;
	}

  /**
   * The flag is set before the scan starts so stopScanning will stop it. A stopScanWhat message is
   * then posted to scanHandler, due scanTimeoutMs (1000 ms) later.
   */
  private void startLeScan(boolean enable)
  {
    leScanning = true;
    bluetoothAdapter.startLeScan(leScanCallback);
    
  	Message msg=scanHandler.obtainMessage(stopScanWhat);
  	scanHandler.sendMessageDelayed(msg, scanTimeoutMs);    
  }
  
  /**
   * Applies a LockChainActivity result to the current visit and decides what to show next.
   * operation 1 is an unlock, and logOperation maps it to 0 and any other operation to 1; for
   * example, a lock (2) is logged as 1.
   */
  private void handleLockResult(Lock lock, BleConfigurationValues values, int operation, int errorState, int errorCode)
  {
    Visit visit = getApp().currentVisit;
    int logOperation = operation == 1 ? 0 : 1;
    // On success an unlock marks the visit unlocked and vibrates for 600 ms; any other operation
    // marks it locked and plays LockInfo.VIBRATE_PATTERN once, because repeat index -1 means no
    // repeat.
    if (errorState==0)
    {
      if (operation == 1)
      {
        if (visit != null)
        {
          visit.setLocked(false);
        }
        if (vibrator != null)
          vibrator.vibrate(600);
      }
      else
      {
        if (visit != null)
        {
          visit.setLocked(true);
        }
        if (vibrator != null)
          vibrator.vibrate(LockInfo.VIBRATE_PATTERN, -1);
      }
    }

    // The consumer's mainLock flag is set whenever there is a visit, even after an error.
    if (visit != null)
    {
      visit.consumer.mainLock = true;
    }

    boolean batteryLow = false;
    boolean batteryCritical = false;
    if (values != null)
    {
      int battery_mV = values.batteryVoltage_mv;
      if (visit != null)
      {
        visit.visitLockBatteryLevel = battery_mV;
      }
      // battery_state 1 or 2 counts as low and 3 as critical; the voltage goes into the visit and,
      // as a string, into the consumer's first non-legacy lock.
      if (values.battery_state == 1 || values.battery_state == 2)
      {
        batteryLow = true;
      }
      else if(values.battery_state == 3)
      {
        batteryCritical = true;
      }
      if (visit != null)
      {
        LockInfo lockInfo = findFirstLock(visit.consumer);
        lockInfo.batteryStatus = "" + values.batteryVoltage_mv;
      }
    }

    // After success, a visit battery reading above the first lock's stored batteryLevel makes it
    // the main lock and saves that. Example: 3000 mV against a stored 2800 sets mainLockValue to 1
    // on the visit and the consumer.
    if(errorState == 0 && visit != null)
    {
      if(visit.visitLockBatteryLevel > findFirstLock(visit.consumer).batteryLevel)
      {
        visit.mainLockValue = 1;
        visit.consumer.mainLockValue = 1;
        PersonInfoStore ps = new PersonInfoStore(getApplicationContext());
        ps.updateMainLockValue(visit.consumer);
      }
    }

    // A lock message is sent only when the result carried configuration values.
    if (values != null)
    {
      lock.sendLockMessage(values, logOperation, errorState, getApp());
    }

    // A successful unlock of a lock that is neither MedLock nor AceGate opens the alarm lock
    // screen in alarm mode without action mode, and VisitActivity with the low-battery flag
    // otherwise. Whatever the operation, the screen finishes unless the lock is a MedLock.
    if (errorState == 0)
    {
      if (operation == 1 && !lock.isMedLock()
          && !lock.isAceGate())
      {
        if (getApp().settings.isAlarmMode()
            && !getApp().settings.isActionMode())
        {
          Intent alarmLockIntent = new Intent(this,
              AlarmLockActivity.class);
          getApp().currentVisit = visit;
          startActivity(alarmLockIntent);
        }
        else
        {
          if (visit != null)
          {
            visit.setLocked(false);
          }
          getApp().currentVisit = visit;
          Intent intent = new Intent(this, VisitActivity.class);
          intent.putExtra(batteryLowExtra, batteryLow);
          startActivity(intent);
        }
      }
      if (!lock.isMedLock())
      {
        finish();
      }
    }
    else
    {
      // error
      try
      {
        if (batteryCritical)
        {
          showDialog(dialogIdWarning);
        }
        else if (batteryLow)
        {
          showDialog(dialogIdLowBattery);
        }
        else if (errorCode == 0
            || errorCode == 2)
        {
          showDialog(dialogIdNoAccess);
        }
        else if (values == null)
        {
          showDialog(dialogIdLockError);
        }
        else if (values.status == 6)
        {
          showDialog(dialogIdStatusError);
        }
        else if (values.status == 8)
        {
          showDialog(dialogIdLowBattery);
        }
        else if (values.status > 0)
        {
          showDialog(dialogIdBleFailure);
        }
        else if (values.status == -1)
        {
          showDialog(dialogIdBleMissing);
        }
      }
      catch (Exception e)
      {
      }
    }
  }
  
  /**
   * Hands an unlock (operation 1) to LockChainActivity after stopping scanning; the outcome comes
   * back through onActivityResult. Without BLE support only the missing-BLE dialog is shown.
   */
  public final void startLockChainUnlock(Lock lock)
  {
    if(!getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE))
    {
      showDialog(dialogIdBleMissing);
    }
    else
    {
      stopScanning();
      Intent i = new Intent(this, LockChainActivity.class);
      i.putExtra(LockUtils.lockAddressKey, lock.lockAddress);
      i.putExtra(LockChainActivity.operationKey, 1);
      i.putExtra("Lock", lock);
      startActivityForResult(i, lockChainRequestCode);
    }
  }

  /**
   * Same flow as startLockChainUnlock, but asks LockChainActivity for operation 2, which
   * handleLockResult treats as locking.
   */
  public final void startLockChainLock(Lock lock)
  {
    if(!getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE))
    {
      showDialog(dialogIdBleMissing);
    }
    else
    {
      stopScanning();
      Intent i = new Intent(this, LockChainActivity.class);
      i.putExtra(LockUtils.lockAddressKey, lock.lockAddress);
      i.putExtra(LockChainActivity.operationKey, 2);
      i.putExtra("Lock", lock);
      startActivityForResult(i, lockChainRequestCode);
    }
  }

  /**
   * Every step is conditional, so this can be called when no scan is running: the LE scan stops
   * only if startLeScan set the flag, and classic discovery is cancelled only when the adapter
   * exists and is discovering.
   */
  public void stopScanning()
  {
    // Stop looking for announcing locks
    if (leScanning)
    	bluetoothAdapter.stopLeScan(leScanCallback);
    if (bluetoothAdapter != null) {
      if (bluetoothAdapter.isDiscovering()) {
        MessageLog.log("*********isdiscovering");
        bluetoothAdapter.cancelDiscovery();
      }
    }    
  }
  
}
