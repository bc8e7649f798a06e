/*
 * Shows one care consumer's details for the current visit in a tab and lets the user lock, unlock
 * or upgrade the firmware of that consumer's locks. onCreate resolves the Visit, either from a
 * content URI in a VIEW intent or from the application's currentVisit, and fills the client
 * fields. Menu actions build Lock objects from the consumer's LockInfo list. They then run the
 * operation directly for non-BLE locks, or start LockChainActivity or FirmwareUpgradeActivity for
 * type 3 locks. Results come back through onActivityResult or callback objects and are funnelled
 * into handleLockResult and applyBatteryLevel, which update the visit, the stored lock info and
 * the dialogs shown.
 */
package se.evvitor.sttmobile.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Vibrator;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import java.util.Vector;

import se.evvitor.sttmobile.R;
import se.evvitor.sttmobile.ble.FirmwareUpgradeActivity;
import se.evvitor.sttmobile.ble.LockChainActivity;
import se.evvitor.sttmobile.ble.data.BleConfigurationValues;
import se.evvitor.sttmobile.data.LockInfo;
import se.evvitor.sttmobile.data.RelativeInfo;
import se.evvitor.sttmobile.data.ServiceConsumer;
import se.evvitor.sttmobile.visit.Visit;
import se.jalrizo.mobile.commonlock.FirmwareVersion;
import se.jalrizo.mobile.lock.Lock;

import unnamed.AlarmLockCancelClickListener;
import unnamed.AlarmLockCloseCancelClickListener;
import unnamed.AlarmLockDismissCancelListener;
import unnamed.AlarmLockMapClickListener;
import unnamed.AlarmLockRetryCancelClickListener;
import unnamed.ActivityHeaderHelper;
import unnamed.BluetoothDisabledListener;
import unnamed.Dm80ConnectionListener;
import unnamed.FirmwareUpgradeFailListener;
import unnamed.FirmwareUpgradeOkListener;
import unnamed.LockAllCallback;
import unnamed.AlarmLockLockCallback;
import unnamed.LockChooserDialog;
import unnamed.LockChooserListener;
import unnamed.LockFailedListener;
import unnamed.LockInfoStore;
import unnamed.LockScanner;
import unnamed.LockUtils;
import unnamed.LowBatteryListener;
import unnamed.MessageLog;
import unnamed.OperationError158Listener;
import unnamed.OperationError159Listener;
import unnamed.OperationError160Listener;
import unnamed.OperationWarning27Listener;
import unnamed.PersonInfoStore;
import unnamed.ProgressDialogRunnable;
import unnamed.SharedStateHolder;
import unnamed.TabStyle;
import unnamed.UnlockAllCallback;
import unnamed.AlarmLockUnlockCallback;
import unnamed.UpgradeCallback;
import unnamed.UpgradeRecommendedListener;

public class AlarmLockActivity extends SttMobileTabActivity {
	/**
	 * Public so that code holding this activity can use it; it is null when the system has no
	 * vibrator service, which handleLockResult checks before vibrating.
	 */
	public Vibrator vibrator;

	/**
	 * Lock and unlock requests to LockChainActivity use this code through DEFAULT_REQUEST_CODE, so
	 * onActivityResult recognises their results by the value 2.
	 */
	private static final int REQUEST_LOCK_OPERATION = 2;

	/**
	 * Dialog ids passed to showDialog and matched in onCreateDialog; id 2 is used directly for the
	 * Bluetooth-disabled dialog.
	 */
	private static final int DIALOG_LOW_BATTERY = 3;
	private static final int DIALOG_LOCK_FAILED = 4;
	private static final int DIALOG_UPGRADE_RECOMMENDED = 6;

	private static final int DIALOG_OPERATION_FAILED = 20;
	private static final int DIALOG_OPERATION_WARNING_21 = 21;
	private static final int DIALOG_OPERATION_WARNING_22 = 22;
	private static final int DIALOG_OPERATION_WARNING_27 = 27;

	/**
	 * Shown when a type 3 lock is chosen on a device without the Bluetooth LE feature, or when a
	 * lock result reports status -1.
	 */
	private static final int DIALOG_BLE_UNSUPPORTED = 157;
	private static final int DIALOG_LOCK_ERROR_158 = 158;
	private static final int DIALOG_LOCK_ERROR_159 = 159;
	private static final int DIALOG_LOCK_ERROR_160 = 160;

	/**
	 * Set to 10 before the lock chooser opens for a lock request and to 11 for an unlock request.
	 */
	public int pendingAction = 0;

	private Visit visit;
	/**
	 * getDefaultAdapter returns null on hardware without Bluetooth; every menu action then returns
	 * without doing anything.
	 */
	private BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
	private int reservedS;
	private int reservedR;
	private int reservedQ;
	/**
	 * Written and read only through the static setSelectedLock and getSelectedLock accessors.
	 */
	private Lock selectedLock = null;
	private static int DEFAULT_REQUEST_CODE = REQUEST_LOCK_OPERATION;
	/**
	 * Result code for FirmwareUpgradeActivity, kept apart from REQUEST_LOCK_OPERATION so
	 * onActivityResult can tell upgrade results from lock results.
	 */
	private static int REQUEST_FIRMWARE_UPGRADE = 124;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The layout must be installed before any findViewById call in setFieldText below.
		ActivityHeaderHelper.setupScreen(R.layout.alarmlockactivity, this, getApp());
		
		// Get an instance of the Vibrator.
		vibrator = (Vibrator)getSystemService(Context.VIBRATOR_SERVICE);

		Intent intent = getIntent();

		// An intent with no action means the activity was opened from inside the app, so the visit
		// already set on the application is reused.
		if (intent.getAction() != null) {
			// A VIEW intent carries a content URI for one consumer; any other action leaves visit
			// null, and the activity finishes further down.
			if("android.intent.action.VIEW".equals(intent.getAction())) {
				Cursor c = getContentResolver().query(intent.getData(), null,
						null, null, null);

				ServiceConsumer consumer = PersonInfoStore
						.consumerFromCursor(c);

				if (c != null) {
					c.close();
				}

				if (consumer != null) {
					visit = new Visit();
					visit.consumer = consumer;
					// Locks not delivered with the consumer row are loaded from LockInfoStore by
					// the consumer's server id, so later menu code can rely on consumer.locks.
					if (visit.consumer.locks == null) {
						LockInfoStore store = new LockInfoStore(
								getApplicationContext());
						c = store.queryLockInfoByServerPersonId(consumer.serverId);
						visit.consumer.locks = LockInfoStore
								.readLockInfoListSafely(c);

						if (c != null) {
							c.close();
						}
					}

					// Publishing the new visit on the application is needed because the menu, lock
					// and result methods read getApp().currentVisit rather than the field.
					getApp().currentVisit = visit;
				}
			}
		}
		else {
			visit = getApp().currentVisit;
		}

		// Stays empty when there is no consumer, which keeps the map icon from being enabled.
		String address = "";
		if ((visit != null) && (visit.consumer != null)) {
			ActivityHeaderHelper.setTitle(this, visit.consumer.getName());

			address = visit.consumer.address + ", "
					+ visit.consumer.city;
		}

		setFieldText(R.id.headerTittle, " ");

		TabHost tabHost = getTabHost();

		// Tab for client information
		TabHost.TabSpec tspecInformation = tabHost.newTabSpec(getText(
				R.string.client).toString());
		// setting title for the Tab
		tspecInformation.setIndicator(getText(R.string.client));
		tspecInformation.setContent(R.id.clientInformationLayout);

		tabHost.addTab(tspecInformation);

		ImageView im = (ImageView) findViewById(R.id.clientInformationAddressMap);

		setFieldText(R.id.clientInformationAddress, address);
		// With the map setting on and an empty address, the icon keeps whatever visibility the
		// layout gives it; with the setting off it is always hidden.
		if (getApp().settings.showAddressInMap) {
			if (address != null && address.length() > 0) {
				im.setVisibility(View.VISIBLE);
				im.setOnClickListener(new AlarmLockMapClickListener(this));
			}
		} else {
			im.setVisibility(View.INVISIBLE);
		}
		// Checked after the tab is set up but before any consumer field is read, so a missing
		// visit or consumer closes the screen.
		if (visit == null || visit.consumer == null) {
			finish();
			return;
		}
		setFieldText(R.id.clientInfoPnr, visit.consumer.ssn);
		setFieldText(R.id.clientInformationTelephone, visit.consumer.phoneNo);
		setFieldText(R.id.clientInformationDoorCode, visit.consumer.doorCode);
		setFieldText(R.id.clientInformationKeyInfo, visit.consumer.keyInfo);
		setFieldText(R.id.clientInformationAdditionalInformation,
				visit.consumer.routeDescription);
		setFieldText(R.id.clientInformationImportantInformation,
				visit.consumer.importantNotes);
		setFieldText(R.id.clientInformationTimeForNextVisit,
				visit.nextPlannedVisitDescription);

		Vector<RelativeInfo> relatives = visit.consumer.relatives;
		// Each relative becomes two lines, name then phone number; for two relatives the text has
		// four lines, each ending in a newline.
		String relativesString = null;
		if (relatives != null && relatives.size() > 0) {
			StringBuilder sb = new StringBuilder();
			for (RelativeInfo relative : relatives) {
				sb.append(relative.mName);
				sb.append("\n");
				sb.append(relative.mPhoneNumber);
				sb.append("\n");
			}
			relativesString = sb.toString();
		}
		if (TextUtils.isEmpty(relativesString)) {
			setFieldText(R.id.clientInformationRelatives,
					getText(R.string.no_info));
		} else {
			setFieldText(R.id.clientInformationRelatives, relativesString);
		}

		tabHost.setCurrentTab(0);

		TabStyle.scaleTabHeights(getTabWidget());

		// Only the first lock's isUpgradeRecommended decides whether the upgrade dialog appears on
		// open.
		if (visit != null) {
			if (hasUpgradeRecommended(visit)) {
				showDialog(DIALOG_UPGRADE_RECOMMENDED);
			}
		}
	}	

	/**
	 * Null or empty text is replaced by the no_info string, so no field is left blank.
	 */
	private void setFieldText(int field, CharSequence text) {
		TextView tv = (TextView) findViewById(field);
		if (text != null && text.length() > 0) {
			tv.setText(text);
		} else {
			tv.setText(R.string.no_info);
		}
	}

	private void setFieldTextWithFlag(int field, CharSequence text, int flag) {
		TextView tv = (TextView) findViewById(field);

		if (text != null && text.length() > 0) {
			tv.setText(text);
		} else {
			tv.setText(R.string.no_info);
		}
			
	}

	/*
	 * *********************** Options and menu action handling
	 */
	public boolean onCreateOptionsMenu(Menu menu) {
		// Unlock and unlock-all items are added only when the consumer has at least one lock;
		// returning true still shows an empty menu.
		Vector<LockInfo> locks = getApp().currentVisit.consumer.locks;
		if (locks != null && locks.size() > 0) {

			@SuppressWarnings("unused")
			MenuItem unlock = menu.add(Menu.NONE, Menu.FIRST,
					Menu.NONE, R.string.unlock).setIcon(
							android.R.drawable.ic_lock_lock);
			
			@SuppressWarnings("unused")
			MenuItem unlockAll = menu.add(Menu.NONE, Menu.FIRST + 1,
					Menu.NONE, R.string.unlock_all).setIcon(
							android.R.drawable.ic_lock_lock);
			
			if(locks.firstElement() != null){
				// The upgrade item appears only when the first lock has a recommended version that
				// differs from its installed one; a null installed version also counts as
				// different.
				if((locks.firstElement()).recommendedVersion != null && !(locks.firstElement()).recommendedVersion.equals((locks.firstElement()).installedVersion)){
					MenuItem upgradeLock = menu.add(Menu.NONE, Menu.FIRST + 7,
						Menu.NONE, R.string.upgrade_lock).setIcon(
							android.R.drawable.ic_lock_lock);			
				}			
			}
		}
		return true;
	}

	/**
	 * Always returns at least one Lock: if there are no lock infos, or all are legacy devices, a
	 * single Lock built from an empty LockInfo is returned. For example, three infos of which two
	 * are legacy give a list of one, so the menu handlers skip the chooser.
	 */
	private Vector<Lock> buildLockList() {
		Vector<Lock> locks_list = new Vector<Lock>(); 
		
		Vector<LockInfo> locks = getApp().currentVisit.consumer.locks;
		if (locks != null && locks.size() > 0) {
			// Create a Lock for every non legacy lock info
			for (int i=0; i<locks.size(); i++) {
				if (!Dm80ConnectionListener.isLegacyDevice(locks.get(i))) {
					locks_list.add(new Lock(locks.get(i)));
				}
			}
			if (locks_list.size() <= 0) {
				locks_list.add(new Lock(new LockInfo()));
			}
		} else {
			locks_list.add(new Lock(new LockInfo()));
		}
		
		return locks_list;
	}
	
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		
		// Despite the unlock title, this item runs the lock operation; the unlock-all item runs
		// unlock.
		case Menu.FIRST: {
			if (bluetoothAdapter == null) {
				return true;
			}
			if (!bluetoothAdapter.isEnabled()) {
				// Id 2 is the Bluetooth-not-enabled dialog built in onCreateDialog.
				showDialog(2);
				return true;
			}
			
			Vector<Lock> locks = buildLockList();
			
			if(visit == null || visit.consumer == null){
				return true;
			}
			
			// Recorded on the visit before any lock operation starts, whichever branch follows.
			visit.presenceVerificationMethod = "STT-LOCK";
			
			// One lock goes straight to lock(); several locks open the chooser when any is type 3,
			// otherwise every lock info is scanned and locked through lockAll.
			if(locks.size()==1){
				//One lock so there is no dialog needed
				lock(locks.firstElement());	
			}else if(containsBleLock(locks)){
				Vector<String> lockIds = LockUtils
						.buildLockUserList(visit.consumer);
				pendingAction = 10;
				LockChooserDialog lcd = new LockChooserDialog(this,
						lockIds,
						new LockChooserListener(this, (byte) 0));
				lcd.show();
			}else{
				lockAll(getApplicationContext(), visit.consumer.locks);
			}
			
			return true;
		}
		
		case Menu.FIRST + 1: {
			if (bluetoothAdapter == null) {
				return true;
			}
			if (!bluetoothAdapter.isEnabled()) {
				showDialog(2);
				return true;
			}

			if (visit != null && visit.consumer != null) {
			visit.presenceVerificationMethod = "STT-LOCK";
				
			// Same selection as the lock item: a single lock is unlocked directly, a list with a
			// type 3 lock opens the chooser with pendingAction 11, and otherwise unlockAll scans
			// all lock infos.
			Vector<Lock> locks = buildLockList();
				//Vector of all non legacy locks created
				
				//With more than one lock we have to show a dialog first
				//Otherwise we go directly to unlock
				if(locks.size()==1){
					//One lock so there is no dialog needed
					unlock(locks.firstElement());
				}else if(containsBleLock(locks)){
					Vector<String> lockIds = LockUtils
							.buildLockUserList(visit.consumer);
					pendingAction = 11;
					LockChooserDialog lcd = new LockChooserDialog(this,
							lockIds,
							new LockChooserListener(this, (byte) 0));
					lcd.show();
				}else{
				// scan for the consumer's locks
					if (visit != null && visit.consumer != null) {
						unlockAll(getApplicationContext(), visit.consumer.locks);
					}
				}
			}

			return true;
		}
		
		// The upgrade always targets the consumer's first lock info, whether or not it is a legacy
		// device.
		case Menu.FIRST + 7: {
			if (bluetoothAdapter == null) {
				return true;
			}
			if (!bluetoothAdapter.isEnabled()) {
				showDialog(2);
				return true;
			}

			if(getApp().currentVisit == null || getApp().currentVisit.consumer == null || getApp().currentVisit.consumer.locks == null || getApp().currentVisit.consumer.locks.size() <= 0){
				return true;
			}
			
			// Use the first lock
			final Lock lock = new Lock((LockInfo) getApp().currentVisit.consumer.locks.get(0));
			
			// Type 3 locks are upgraded by FirmwareUpgradeActivity, whose result arrives under
			// REQUEST_FIRMWARE_UPGRADE; other locks are upgraded in place with progress dialogs
			// handed to UpgradeCallback.
			if (lock.getDeviceType() == 3) {
				Intent intent = new Intent(this, FirmwareUpgradeActivity.class);
				intent.putExtra(LockUtils.lockAddressKey, lock.lockAddress);
				intent.putExtra("Lock", lock);
				startActivityForResult(intent, REQUEST_FIRMWARE_UPGRADE);
			} else {
				final ProgressDialog progress_dialog = new ProgressDialog(this);
				final AlertDialog firmware_dialog = new AlertDialog.Builder(
						AlarmLockActivity.this)
						.create();
	
				final ProgressDialog progress_dialog2 = new ProgressDialog(this);
				// The first progress dialog is shown through a runnable on the UI thread before
				// the upgrade call starts.
				runOnUiThread(new ProgressDialogRunnable(this, progress_dialog));
	
				lock.upgradeToRecommendedFirmware(getApp(),
						SharedStateHolder.getShared(), new UpgradeCallback(this, lock,
								progress_dialog, progress_dialog2,
								firmware_dialog));
			}
			
			return true;
		}

		default:
			break;
		}
		return false;
	}

	/**
	 * Type 3 locks go to LockChainActivity with operation 1, which handleLockResult later reads as
	 * unlock; other locks are opened directly, with the result handled by AlarmLockUnlockCallback.
	 */
	private void unlock(Lock lock) {
		if (lock.getDeviceType() == 3) {
			// Without the Bluetooth LE system feature, a type 3 lock cannot be operated, so only
			// the information dialog is shown.
			boolean ble_support = getPackageManager().hasSystemFeature(
					PackageManager.FEATURE_BLUETOOTH_LE);
			if (!ble_support) {
				showDialog(DIALOG_BLE_UNSUPPORTED);
			} else {
				Intent intent = new Intent(this, LockChainActivity.class);
				intent.putExtra(LockUtils.lockAddressKey, lock.lockAddress);
				intent.putExtra(
						LockChainActivity.EXTRA_LOCK_OPERATION,
						1);
				intent.putExtra("Lock", lock);
				startActivityForResult(intent, DEFAULT_REQUEST_CODE);
			}
		} else {
			ProgressDialog progress_dialog = ProgressDialog.show(this, "",
					getText(R.string.unlocking_progress), true);
			lock.unlock(getApp().getUser().name, getApp().createUserSession(), true, getApp(),
					new AlarmLockUnlockCallback(this, progress_dialog));
		}
	}

	/**
	 * Mirrors unlock but passes operation 2, so handleLockResult marks the visit as locked and
	 * uses the vibrate pattern instead of a single pulse.
	 */
	private void lock(Lock lock) {
		if (lock.getDeviceType() == 3) {
			boolean ble_support = getPackageManager().hasSystemFeature(
					PackageManager.FEATURE_BLUETOOTH_LE);
			if (!ble_support) {
				showDialog(DIALOG_BLE_UNSUPPORTED);
			} else {
				Intent intent = new Intent(this, LockChainActivity.class);
				intent.putExtra(LockUtils.lockAddressKey, lock.lockAddress);
				intent.putExtra("Lock", lock);
				intent.putExtra(
						LockChainActivity.EXTRA_LOCK_OPERATION,
						2);
				startActivityForResult(intent, DEFAULT_REQUEST_CODE);
			}
		} else {
			ProgressDialog progress_dialog = ProgressDialog.show(this, "",
					getText(R.string.scanning_progress), true);
			lock.lock(getApp().getUser().name, getApp().createUserSession(), true, getApp(),
					new AlarmLockLockCallback(this, progress_dialog));
		}
	}

	/**
	 * Same branching as the upgrade menu item, but for a lock passed in by the caller.
	 */
	private void upgradeFirmware(Lock lock) {
		if (lock.getDeviceType() == 3) {

			Intent intent = new Intent(this, FirmwareUpgradeActivity.class);
			intent.putExtra(LockUtils.lockAddressKey, lock.lockAddress);
			intent.putExtra("Lock", lock);
			startActivityForResult(intent, REQUEST_FIRMWARE_UPGRADE);
		} else {
			final ProgressDialog progress_dialog = new ProgressDialog(this);
			final AlertDialog firmware_dialog = new AlertDialog.Builder(
					AlarmLockActivity.this)
					.create();

			final ProgressDialog progress_dialog2 = new ProgressDialog(this);
			runOnUiThread(new ProgressDialogRunnable(this, progress_dialog));

			lock.upgradeToRecommendedFirmware(getApp(),
					SharedStateHolder.getShared(), new UpgradeCallback(this, lock,
							progress_dialog, progress_dialog2,
							firmware_dialog));
		}

	}

	/**
	 * Looks only at the first lock info; an empty or null list, or a null first entry, means no
	 * upgrade dialog.
	 */
	private static boolean hasUpgradeRecommended(Visit visit) {
		Vector<LockInfo> locks = visit.consumer.locks;

		if (locks != null && locks.size() > 0 && locks.get(0) != null) {
			return locks.get(0).isUpgradeRecommended();
		}
		return false;
	}

	/*
	 * *********************** Dialogs
	 */
	protected Dialog onCreateDialog(int id) {
		// Unknown ids fall through the switch and return null. Android builds each id's dialog
		// once and reuses it for later showDialog calls.
		Dialog dialog = null;
		// Every dialog except the upgrade prompt is non-cancelable, so the user must press OK and
		// run its listener.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		switch (id) {
		case 2: {
			builder.setMessage(getText(R.string.bluetooth_not_enabled))
					.setCancelable(false)
					.setPositiveButton(getText(R.string.ok),
							new BluetoothDisabledListener(this));

			dialog = builder.create();
			break;
		}

		case DIALOG_OPERATION_FAILED: {
			builder.setIcon(android.R.drawable.stat_sys_warning)
					.setTitle(getText(R.string.dialog_error))
					.setMessage(getText(R.string.unlock_failed_dialog_msg))
					.setCancelable(false)
					.setPositiveButton(getText(R.string.ok),
							new AlarmLockCancelClickListener(this));

			dialog = builder.create();
			break;
		}

		case DIALOG_OPERATION_WARNING_21: {
			builder.setIcon(android.R.drawable.stat_sys_warning)
					.setTitle(getText(R.string.dialog_error))
					.setMessage(getText(R.string.lock_warning_21_dialog_msg))
					.setCancelable(false)
					.setPositiveButton(getText(R.string.ok),
							new AlarmLockRetryCancelClickListener(this));

			dialog = builder.create();
			break;
		}

		case DIALOG_OPERATION_WARNING_22: {
			builder.setIcon(android.R.drawable.stat_sys_warning)
					.setTitle(getText(R.string.dialog_error))
					.setMessage(getText(R.string.lock_warning_22_dialog_msg))
					.setCancelable(false)
					.setPositiveButton(getText(R.string.ok),
							new AlarmLockCloseCancelClickListener(this));

			dialog = builder.create();
			break;
		}

		case DIALOG_OPERATION_WARNING_27: {
			builder.setIcon(android.R.drawable.stat_sys_warning)
					.setTitle(getText(R.string.dialog_error))
					.setMessage(getText(R.string.lock_failed_dialog_msg))
					.setCancelable(false)
					.setPositiveButton(getText(R.string.ok),
							new OperationWarning27Listener(this));

			dialog = builder.create();
			break;
		}

		case DIALOG_LOW_BATTERY: {
			builder.setIcon(android.R.drawable.stat_sys_warning)
					.setTitle(getText(R.string.dialog_error))
					.setMessage(getText(R.string.password_change_dialog_msg))
					.setCancelable(false)
					.setPositiveButton(getText(R.string.ok), new LowBatteryListener(this));

			dialog = builder.create();
			break;
		}

		case DIALOG_LOCK_FAILED: {
			builder.setIcon(android.R.drawable.stat_sys_warning)
					.setTitle(getText(R.string.dialog_error))
					.setMessage(getText(R.string.lock_failed_dialog_msg))
					.setCancelable(false)
					.setPositiveButton(getText(R.string.ok),
							new LockFailedListener(this));

			dialog = builder.create();
			break;
		}

		case DIALOG_BLE_UNSUPPORTED: {
			builder.setIcon(android.R.drawable.stat_sys_warning)
				.setTitle(getText(R.string.dialog_information))
				.setMessage(getText(R.string.dismiss_bleunsupported))
				.setCancelable(false)
				.setPositiveButton(getText(R.string.ok), new AlarmLockDismissCancelListener(this));

			dialog = builder.create();
			break;
		}

		case DIALOG_LOCK_ERROR_158: {
			builder.setIcon(android.R.drawable.stat_sys_warning)
					.setTitle(getText(R.string.dialog_error))
					.setMessage(getText(R.string.dismiss_lockfailed158))
					.setCancelable(false)
					.setPositiveButton(getText(R.string.ok), new OperationError158Listener(this));

			dialog = builder.create();
			break;
		}

		case DIALOG_LOCK_ERROR_159: {
			builder.setIcon(android.R.drawable.stat_sys_warning)
					.setTitle(getText(R.string.dialog_error))
					.setMessage(getText(R.string.dismiss_lockfailed159))
					.setCancelable(false)
					.setPositiveButton(getText(R.string.ok), new OperationError159Listener(this));

			dialog = builder.create();
			break;
		}

		case DIALOG_LOCK_ERROR_160: {
			builder.setIcon(android.R.drawable.stat_sys_warning)
					.setTitle(getText(R.string.dialog_error))
					.setMessage(getText(R.string.dismiss_lockfailed160))
					.setCancelable(false)
					.setPositiveButton(getText(R.string.ok), new OperationError160Listener(this));

			dialog = builder.create();
			break;
		}

		// The only cancelable dialog; it is shown from onCreate when the first lock recommends an
		// upgrade.
		case DIALOG_UPGRADE_RECOMMENDED: {
			builder.setMessage(getString(R.string.upgrade_recommended_dialog_msg))
					.setCancelable(true)
					.setPositiveButton(getText(R.string.ok), new UpgradeRecommendedListener(this));

			dialog = builder.create();
			break;
		}
		}

		return dialog;
	}

	@Override
	protected void onResume() {
		super.onResume();
		MessageLog.log("AlarmLockActivity Visible");

		// A logged-out user is sent to LoginActivity and this screen is finished, so no visit data
		// is shown.
		if (!getApp().isLoggedIn()) {
			Intent intent = new Intent(this, LoginActivity.class);
			startActivity(intent);
			finish();
		} else {
			// A negative visit battery level means no reading is stored yet, so the battery icon
			// is left as it is.
			if(visit.visitLockBatteryLevel >= 0){
				applyBatteryLevel(visit.visitLockBatteryLevel);
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		MessageLog.log("AlarmLockActivity NotVisible");
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		// RESULT_OK is handled in the switch and returns; RESULT_CANCELED breaks out to the
		// failure handling below; any other result code is ignored.
		switch (resultCode) {
		case Activity.RESULT_OK:
			if (requestCode == REQUEST_LOCK_OPERATION) {
				MessageLog.log("LOCK OPERATION OK");
				if (intent != null) {
					BleConfigurationValues values = (BleConfigurationValues) intent
							.getSerializableExtra(LockChainActivity.EXTRA_BATTERY_OBJECT);
					int operation = intent.getIntExtra(
							LockChainActivity.EXTRA_LOCK_OPERATION, 0);
					Lock lock = (Lock) intent.getSerializableExtra("Lock");

					if (lock != null) {
						String address = lock.lockAddress;
						// A successful lock operation is reported as status 0 with res 1, so
						// handleLockResult does not choose the generic failure dialog.
						handleLockResult(lock, values, operation, 0, 1);
					}
				}
			} else if (requestCode == REQUEST_FIRMWARE_UPGRADE) {
				AlertDialog success_dialog = new AlertDialog.Builder(this)
						.create();
				success_dialog.setTitle(getText(R.string.upgrade_dialog_title));
				success_dialog.setMessage(getText(R.string.upgrade_succeeded));
				success_dialog.setButton(getText(R.string.ok),
						new FirmwareUpgradeOkListener(this));
				success_dialog.show();

				// Retrieve lock from activity result data
				Lock lock = (Lock) intent.getSerializableExtra("Lock");
				// Get latest installed version
				lock.setInstalledVersions2();
				// The in-memory lock info for the first non-legacy lock is marked as being on its
				// recommended version, so the upgrade menu item disappears on the next menu build.
				LockInfo k = getCurrentLockInfo();
				k.installedVersion = k.recommendedVersion;
				// Store the installed version in the DB
				LockInfoStore lockInfoStore = new LockInfoStore(
						getApplicationContext());
				// The database gets the version read from the lock itself, while the in-memory
				// info copies the recommended version.
				lockInfoStore.updateInstalledVersion(lock.lockAddress,
						lock.getInstalledVersion());

				LockUtils.sendFirmwareUpgradeReport(
						(FirmwareVersion) intent
								.getSerializableExtra("Firmewareversion"),
						lock, true, getApp());
			}
			return;

		case Activity.RESULT_CANCELED:
			break;

		default:
			return;
		}

		// Reached only for RESULT_CANCELED, which LockChainActivity and FirmwareUpgradeActivity
		// return on failure.
		if (requestCode == REQUEST_LOCK_OPERATION) {
			MessageLog.log("LOCK OPERATION FAIL--------------");
			if (intent != null) {
				BleConfigurationValues values = (BleConfigurationValues) intent
						.getSerializableExtra(LockChainActivity.EXTRA_BATTERY_OBJECT);
				// The failure code defaults to -1 when the extra is missing; values 0 and 2 lead
				// to the generic operation-failed dialog.
				int res = intent.getIntExtra("ResultCode", -1);
				if (values != null) {
					MessageLog.log(values.toString());
				}
				int operation = intent.getIntExtra(
						LockChainActivity.EXTRA_LOCK_OPERATION, 0);
				Lock lock = (Lock) intent.getSerializableExtra("Lock");

				if (lock != null) {
					String address = lock.lockAddress;
					// Failures pass status 1, so handleLockResult leaves the visit's locked state
					// and vibration unchanged.
					handleLockResult(lock, values, operation, 1, res);
				}
			}
		} else if (requestCode == REQUEST_FIRMWARE_UPGRADE) {
			AlertDialog fail_dialog = new AlertDialog.Builder(this).create();
			fail_dialog.setTitle(getText(R.string.upgrade_dialog_title));
			fail_dialog.setMessage(getText(R.string.upgrade_failed));
			fail_dialog.setButton(getText(R.string.ok),
					new FirmwareUpgradeFailListener(this));
			fail_dialog.show();

			if (intent != null) {
				// Retrieve lock from activity result data
				Lock lock = (Lock) intent.getSerializableExtra("Lock");
				// The failure report is sent only when result data came back, since the lock and
				// firmware version are read from it.
				LockUtils.sendFirmwareUpgradeReport(
						(FirmwareVersion) intent
								.getSerializableExtra("Firmewareversion"), lock, false,
						getApp());
			}
		}
	}

	/**
	 * Returns the first lock info that is not a legacy device, or null when there are none. The
	 * local variable is set just before returning the same element.
	 */
	private LockInfo getCurrentLockInfo() {
		LockInfo currentlyRelevantLockInfo = null;
		Vector<LockInfo> locks = getApp().currentVisit.consumer.locks;
		if (locks != null && locks.size() > 0) {
			// Take first BLE lock if there is one
			for (int i = 0; i < locks.size(); i++) {
				if (!Dm80ConnectionListener.isLegacyDevice(locks.get(i))) {
					currentlyRelevantLockInfo = (LockInfo) getApp().currentVisit.consumer.locks.get(i);
					return (LockInfo) getApp().currentVisit.consumer.locks.get(i);
				}
			}
		}
		return currentlyRelevantLockInfo;
	}

	/**
	 * The stored lock's batteryLevel acts as the minimum voltage, with -1 meaning no threshold is
	 * known. For example, a threshold of 2600 and a reading of 2500 shows the battery icon and the
	 * low-battery dialog, while 2700 hides the icon. Readings of 0 or below change nothing.
	 */
	private void applyBatteryLevel(int batteryLevel) {
		int minVoltage = getCurrentLockInfo().batteryLevel;

		if (minVoltage != -1) {
			if (batteryLevel > 0) {
				ImageView im = (ImageView) findViewById(R.id.clientInformationBatteryIcon);
				if (batteryLevel < minVoltage) {
					im.setVisibility(View.VISIBLE);
					showDialog(DIALOG_LOW_BATTERY);
				} else {
					im.setVisibility(View.INVISIBLE);
				}
			}
		}
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// The superclass handler runs first, so normal key handling still happens before long menu
		// presses are consumed.
		boolean ret = super.onKeyDown(keyCode, event);

		// Long presses on the menu key are consumed here
		if (keyCode == KeyEvent.KEYCODE_MENU && event.isLongPress()) {
			return true;
		}

		return ret;
	}
	
	/**
	 * Shows a progress dialog, then scans for the given lock infos; the dialog is handed to
	 * UnlockAllCallback with this activity.
	 */
	private void unlockAll(final Context cx, final Vector locks) {		
		ProgressDialog progress_dialog = ProgressDialog.show(this, "", getText(R.string.scanning_progress), true);
		new LockScanner().findLocksInVector(cx, new UnlockAllCallback(this, progress_dialog), locks);
	}

	/**
	 * Same as unlockAll but with LockAllCallback, so the found locks are handled for locking.
	 */
	private void lockAll(final Context cx, final Vector locks) {
		ProgressDialog progress_dialog = ProgressDialog.show(this, "", getText(R.string.scanning_progress), true);
		new LockScanner().findLocksInVector(cx, new LockAllCallback(this, progress_dialog), locks);
	}


	/**
	 * Status 0 means success and 1 failure; operation 1 is unlock and anything else is lock; res
	 * is the raw result code from the lock activity.
	 */
	private void handleLockResult(Lock lock, BleConfigurationValues values, 
			int operation, int status, int res) {
		boolean batteryFailure = false;
		boolean batteryWarning = false;
		// Message type 0 is sent for unlock and 1 for lock when the battery values are reported.
		int messageType = 1;

		// Lock status
		if (operation == 1) {
			messageType = 0;
		}

		// Only successful operations change the visit's locked state and vibrate: a single 600 ms
		// pulse for unlock, the LockInfo pattern without repeat for lock.
		if (status == 0) {
			if (operation == 1) {
				visit.setLocked(false);
				if (vibrator != null) {
					vibrator.vibrate(600);
				}
			} else {
				visit.setLocked(true);
				if (vibrator != null) {
					vibrator.vibrate(LockInfo.VIBRATE_PATTERN, -1);
				}

			}
		}

		// Battery data is handled only when the lock returned configuration values. The voltage in
		// millivolts is stored on the visit, checked against the threshold and copied as text into
		// the current lock info's batteryStatus.
		if (values != null) {
			int battery = values.batteryVoltage_mv;

			if (visit != null) {
				visit.visitLockBatteryLevel = battery;
			}

			applyBatteryLevel(visit.visitLockBatteryLevel);

			int state = values.battery_state;
			// Battery states 1 and 2 count as a warning and 3 as a failure; other states set
			// neither flag.
			if (state == 1 || state == 2) {
				batteryWarning = true;
			} else if (state == 3) {
				batteryFailure = true;
			}

			if (getCurrentLockInfo() != null) {
				getCurrentLockInfo().batteryStatus = "" + values.batteryVoltage_mv;
			}

			// The lock message is sent only when values exist, so a result without them leaves no
			// report.
			lock.sendLockMessage(values, messageType, status, getApp());
		}

		// At most one dialog is shown, in this order of priority: battery failure, battery
		// warning, res 0 or 2, then the lock status. Status 6, 8 and 11 have their own dialogs,
		// other positive statuses share dialog 158, status -1 shows the BLE dialog, and 0 or other
		// negatives show nothing. Exceptions while choosing or showing the dialog are swallowed.
		try {
			if (batteryFailure) {
				showDialog(DIALOG_LOCK_FAILED);
			} else if (batteryWarning) {
				showDialog(DIALOG_LOW_BATTERY);
			} else if (res == 0 || res == 2) {
				showDialog(DIALOG_OPERATION_FAILED);
			} else if (values.status == 6) {
				showDialog(DIALOG_OPERATION_WARNING_27);
			} else if (values.status == 8) {
				showDialog(DIALOG_LOCK_ERROR_159);
			} else if (values.status == 11) {
				showDialog(DIALOG_LOCK_ERROR_160);
			} else if (values.status > 0) {
				showDialog(DIALOG_LOCK_ERROR_158);
			} else if (values.status == -1) {
				showDialog(DIALOG_BLE_UNSUPPORTED);
			}
		} catch (Exception ex) {
		}
	}

	/**
	 * True when any lock in the list has device type 3; an empty list gives false.
	 */
	private static boolean containsBleLock(Vector<Lock> locks) {
		boolean containsBle = false;
		for (Lock lock : locks) {
			if (lock.getDeviceType() == 3) {
				containsBle = true;
			}
		}
		return containsBle;
	}

	/**
	 * Static accessors give other classes, such as the listener and callback objects built here
	 * with this activity, access to private fields and methods.
	 */
	public static Visit getVisit(AlarmLockActivity alarmLockActivity) {
		return alarmLockActivity.visit;
	}

	/**
	 * Returns the same lock it stores, so a caller can assign and use it in one expression.
	 */
	public static Lock setSelectedLock(AlarmLockActivity alarmLockActivity,
			Lock selectedLock) {
		alarmLockActivity.selectedLock = selectedLock;
		return selectedLock;
	}

	public static void updateBatteryLevel(AlarmLockActivity alarmLockActivity,
			int batteryLevel) {
		alarmLockActivity.applyBatteryLevel(batteryLevel);
	}

	public static LockInfo lookupCurrentLockInfo(AlarmLockActivity alarmLockActivity) {
		return alarmLockActivity.getCurrentLockInfo();
	}

	public static void performUnlock(AlarmLockActivity alarmLockActivity,
			Lock selectedLock) {
		alarmLockActivity.unlock(selectedLock);
	}

	public static void performLock(AlarmLockActivity alarmLockActivity,
			Lock selectedLock) {
		alarmLockActivity.lock(selectedLock);
	}

	public static Lock getSelectedLock(AlarmLockActivity alarmLockActivity) {
		return alarmLockActivity.selectedLock;
	}

}
