/*
 * Runs a Bluetooth scan for locks and turns each discovered address into list rows, each pairing a
 * consumer with one of their locks. A button click, or a start_search intent extra, calls
 * doDiscovery. That method clears the list, registers discoveryReceiver and starts the scan. The
 * receiver passes addresses back through handleFoundAddress, which looks each one up in the lock
 * store (or, failing that, in the planned visits) and calls addLockUser. Tapping a row either
 * opens LockVisitsActivity or starts an unplanned visit by unlocking a lock. Dialog listeners and
 * unlock callbacks reach private state through the static accessors at the end.
 */
package se.evvitor.sttmobile.activity;

import se.evvitor.sttmobile.R;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.Serializable;
import java.util.Iterator;
import java.util.Vector;

import se.evvitor.sttmobile.data.LockInfo;
import se.evvitor.sttmobile.data.ServiceConsumer;
import se.evvitor.sttmobile.visit.Visit;
import se.jalrizo.mobile.lock.Lock;

import unnamed.ActivityHeaderHelper;
import unnamed.ClearLockListener;
import unnamed.Dm80ConnectionListener;
import unnamed.FinishActivityListener;
import unnamed.FindlockCancelListener;
import unnamed.FindlockReceiver;
import unnamed.FirmwareUpgradeCallback;
import unnamed.LockDialogCancelListener;
import unnamed.LockInfoStore;
import unnamed.LockUserInfoAdapter;
import unnamed.MessageLog;
import unnamed.NfcForegroundHelper;
import unnamed.ProgressDialogSetup;
import unnamed.SelectConsumerListener;
import unnamed.SharedStateHolder;
import unnamed.UpgradeCheckCallback;
import unnamed.UpgradeDialogCancelListener;
import unnamed.VisitDialogCancelListener;
import unnamed.FindlockVisitUnlockCallback;

/**
 * This Activity lists the locks, and the consumers they belong to, that were
 * discovered by a BluetoothAdapter. On being clicked, a LockVisitsActivity
 * will appear if the consumer has visits.
 */
public class FindlockActivity extends SttMobileLockActivity implements View.OnClickListener,
		android.widget.AdapterView.OnItemClickListener {
	private static String savedText;
	// Member fields
	private BluetoothAdapter bluetoothAdapter;
	private LockUserInfoAdapter listAdapter;
	private ListView lockList;
	/**
	 * Holds LockUserInfo rows and is the same Vector that listAdapter displays, so every add or
	 * clear must be followed by notifyDataSetChanged for the screen to match.
	 */
	private Vector foundUsers = new Vector();
	// Lock classtag.
	private final static String lockTag = "lSTT";
	// Node classtag.
	private final static String nodeTag = "nSTT";
	/**
	 * Never assigned inside this class itself; only setSelectedLock writes it and getLock reads
	 * it, for use by the listeners and callbacks.
	 */
	private Lock selectedLock = null;

	/**
	 * Read from the intent in onCreate but acted on in onResume, so the scan starts once the
	 * screen is showing; it is reset after one use.
	 */
	private boolean startSearchRequested = false;

	// Dialogs
	private static final int DIALOG_CONFIRM = 1;
	/**
	 * Shown from onItemClick when the tapped consumer's mainLockValue is 0; its OK button goes to
	 * SelectConsumerListener.
	 */
	private static final int DIALOG_WARNING = 2;
	private static final int DIALOG_WARNING_ALT = 3;
	/**
	 * Ids from here on build dialogs that cannot be dismissed with back, so only their OK listener
	 * closes them.
	 */
	private static final int DIALOG_ERROR_NOT_CANCELABLE = 20;
	private static final int DIALOG_ERROR_B = 21;
	private static final int DIALOG_ERROR_C = 22;
	public static String BATTERY_LOW_ACTION = "BatteryLow";

	// Member fields
	public TextView statusText;
	public ProgressBar progressBar;
	public Button discoveryButton;
	/**
	 * True only between onResume and onPause.
	 */
	public boolean visible = false;

	/**
	 * Set only on the DIALOG_WARNING path of onItemClick, so the dialog's listener can fetch the
	 * tapped row through getSelectedUser.
	 */
	private LockUserInfo selectedUser = null;
	public Vibrator vibrator;
	/**
	 * Foreground dispatch is enabled in onResume and disabled in onPause, so it is active only
	 * while the screen is visible.
	 */
	private NfcForegroundHelper presenceMonitor;

	/**
	 * On creation of this activity, initialise state related to setting up a
	 * discovery
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before the findViewById calls below, since it installs the layout that holds
		// those views.
		ActivityHeaderHelper.setupScreen(R.layout.main, this, getApp());

		presenceMonitor = new NfcForegroundHelper(this, 0, true);

		vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);

		// Handle the search intent
		Intent startIntent = getIntent();
		if (startIntent != null) {
			startSearchRequested = startIntent.getBooleanExtra("start_search",
					false);
		}

		lockList = (ListView) findViewById(R.id.devices);
		statusText = (TextView) findViewById(R.id.statusTextView);
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		discoveryButton = (Button) findViewById(R.id.findSymbol);
		discoveryButton.setOnClickListener(this);

		// The adapter is built around foundUsers itself, so later changes to the Vector plus a
		// notify are enough to refresh the ListView.
		listAdapter = new LockUserInfoAdapter(this, this, R.layout.row, foundUsers);
		lockList.setAdapter(listAdapter);
		lockList.setOnItemClickListener(this);

		// Get the local Bluetooth adapter
		bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
	}

	/**
	 * Called when Activity is destroyed.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		clearFoundUsers();

		// Make sure we're not doing device discovery anymore
		if (bluetoothAdapter != null) {
			bluetoothAdapter.cancelDiscovery();
		}

		// Unregister the discovery receiver
		try {
			unregisterReceiver(discoveryReceiver);
		} catch (IllegalArgumentException e) {
			// The receiver is only registered once a discovery has been started
		}
	}

	/**
	 * Logic to ensure that a discovery isnt occuring when the user requests
	 * another one.
	 */
	private void doDiscovery() {
		// getDefaultAdapter returns null on a device without Bluetooth. In that case a scan
		// request does nothing: no receiver is registered and the views stay unchanged.
		if (bluetoothAdapter == null) {
			return;
		}
		// If we're already discovering, stop it
		if (bluetoothAdapter.isDiscovering()) {
			MessageLog.log("*********isdiscovering");
			// A running scan is stopped so that startDiscovery below always begins a fresh one.
			bluetoothAdapter.cancelDiscovery();

		}

		// Wipe any findings from earlier for good measure
		clearFoundUsers();

		/* Registration of broadcast receivers */
		// Register for broadcasts when a device is discovered
		IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
		// Both actions are delivered to the same discoveryReceiver object, which onDestroy
		// unregisters.
		this.registerReceiver(this.discoveryReceiver, filter);

		// Register for broadcasts when discovery has finished
		filter = new IntentFilter(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
		this.registerReceiver(discoveryReceiver, filter);

		// Modify state to represent the current state in xml
		statusText.setText(R.string.findlockactivity_lookingfordevices);
		progressBar.setVisibility(android.view.View.VISIBLE);
		// The button is switched off here for the length of the scan; nothing in this class
		// switches it back on, and it is reachable through the public field.
		discoveryButton.setEnabled(false);
		discoveryButton.setText(R.string.findlockactivity_scanning);

		// Initiate discovery
		bluetoothAdapter.startDiscovery();
	}

	/**
	 * Called before each scan and when the activity is destroyed.
	 */
	private void clearFoundUsers() {
		foundUsers.clear();
		listAdapter.notifyDataSetChanged();
	}

	/**
	 * Adds a consumer to the listadapter to display it on screen
	 */
	private void addLockUser(ServiceConsumer consumer, LockInfo lock) {
		/*
		 * determine if we have a started visit for this persons lock
		 */
		boolean startedVisit = false;

		// The consumer is marked as having a started visit if any of their planned visits reports
		// isStarted; the loop stops at the first one found.
		for (Visit visit : (Vector<Visit>) getApp().visitController.findPlannedVisitsFor(consumer)) {
			if (visit.isStarted()) {
				MessageLog.log("Found a started visit");
				startedVisit = true;
				break;
			}
		}
		boolean userAlreadyAdded = false;
		// Legacy locks are de-duplicated by Bluetooth address, all others by consumer. For
		// example, if consumer A is reported through non-legacy lock X and then lock Y, only the X
		// row is kept, whereas two legacy locks with different addresses give two rows.
		if (Dm80ConnectionListener.isLegacyDevice(lock)) {
			Iterator it = foundUsers.iterator();
			while (it.hasNext()) {
				if (((LockUserInfo) it.next()).lockInfo.address.equals(lock.address)) {
					userAlreadyAdded = true;
					break;
				}
			}
		} else {
			Iterator it = foundUsers.iterator();
			while (it.hasNext()) {
				if (((LockUserInfo) it.next()).consumer.equals(consumer)) {
					userAlreadyAdded = true;
					break;
				}
			}
		}
		// startedVisit is fixed when a row is created; a row that is already in the list keeps its
		// old value.
		if (!userAlreadyAdded) {
			LockUserInfo userinfo = new LockUserInfo(consumer, lock, startedVisit);
			foundUsers.add(userinfo);
			listAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Android lifecycle method
	 */
	@Override
	protected void onResume() {
		super.onResume();
		MessageLog.log("FindLockActivity visible");
		visible = true;
		// Cleared each time this screen comes to the foreground.
		getApp().visitResumePending = false;

		this.presenceMonitor.enableForegroundDispatch();

		if (this.startSearchRequested) {
			this.doDiscovery();
			// Reset so that returning to this screen from another activity does not start another
			// scan.
			this.startSearchRequested = false;
		}

	}

	/**
	 * Android lifecycle method
	 */
	@Override
	protected void onPause() {
		super.onPause();
		MessageLog.log("FindLockActivity Notvisible");
		visible = false;
		this.presenceMonitor.disableForegroundDispatch();
	}

	// The BroadcastReceiver that listens for discovered devices and
	// changes the title when discovery is finished
	private final BroadcastReceiver discoveryReceiver = new FindlockReceiver(this);

	/**
	 * Runs once for each address the receiver reports. Only addresses that begin with one of two
	 * fixed prefixes are handled; all others are logged and dropped.
	 */
	private void handleFoundAddressInstance(String address, Context context) {
		MessageLog.log("adress: " + address);
		if (address.startsWith("00:02:5B") || address.startsWith("18:E2:88")) {
			// Found a lock. Sort it out and update the list.
			MessageLog.log("Found lock: " + address);
			Vector presentLockInfo = null;
			ServiceConsumer consumer = null;
			try {
				MessageLog.log("Trying to find lock in db");
				LockInfoStore ds = new LockInfoStore(context);
				// If the store throws, presentLockInfo stays null, so control falls through to the
				// visit search below just as if no record existed.
				presentLockInfo = LockInfoStore.readLockInfoListSafely(ds.queryLockInfoByAddress(address));
			} catch (Exception e) {
				MessageLog.log("Error while trying to retrieve lock: " + e.getMessage());
				MessageLog.log("Stacktrace: " + e.getStackTrace());
			}
			// Fallback path: compare the address against every lock of every planned Visit's
			// consumer. One address can match several consumers, and each match gets its own
			// addLockUser call. Exceptions here are caught with no logging, and any rows added
			// before the exception stay in the list.
			if (presentLockInfo == null || presentLockInfo.size() <= 0) {
				MessageLog.log("No lock found in db");
				// Lock not found in db, search through visits
				try {
					Vector activities = getApp().visitController.getPlannedActivities();
					if (activities != null && activities.size() > 0) {
						for (int a = 0; a < activities.size(); a++) {
							// The planned activities can hold entries that are not Visits; those
							// are skipped.
							if (activities.get(a) instanceof Visit) {
								Visit v = (Visit) activities.get(a);
								if (v.consumer != null && v.consumer.locks != null) {
									int locks = v.consumer.locks.size();
									if (v.consumer.locks.size() > 0) {
										for (int l = 0; l < locks; l++) {
											LockInfo li = (LockInfo) v.consumer.locks.get(l);
											if (li.address.equals(address)) {
												addLockUser(v.consumer, li);
											}
										}
									}
								}
							}
						}
					}
				} catch (Exception e) {
				}
			} else {
				// Lock found, get consumer
				for (int i = 0; i < presentLockInfo.size(); i++) {
					// Reset for each record so that a failed lookup for one lock does not reuse
					// the previous lock's consumer.
					consumer = null;
					try {
						consumer = ((LockInfo) presentLockInfo.elementAt(i)).getPerson(context);
					} catch (Exception e) {
						MessageLog.log("Error while trying to retrieve Consumer for Lock: "
								+ e.getMessage());
						MessageLog.log("Stacktrace: " + e.getStackTrace());
					}
					if (consumer != null) {
						// The lock is attached to the consumer object before the row is created.
						consumer.addLock(((LockInfo) presentLockInfo.elementAt(i)));
						addLockUser(consumer, ((LockInfo) presentLockInfo.elementAt(i)));

					} else {
						MessageLog.log("No consumer for this lock found");
					}
				}
			}

		}

	}

	/**
	 * Button onclick listener
	 */
	public void onClick(View v) {
		MessageLog.log("onClick doDiscovery");
		doDiscovery();
	}

	/**
	 * Listener for clicks in the bluetooth device search.
	 */
	public void onItemClick(AdapterView av, View v, int position, long id) {
		// Cancel discovery before connecting
		if (bluetoothAdapter != null) {
			bluetoothAdapter.cancelDiscovery();
		}
		Object o = v.getTag();
		// Each row view carries its LockUserInfo as its tag; a tap on a view without one does
		// nothing beyond stopping discovery.
		if (o != null && o instanceof LockUserInfo) {
			LockUserInfo u = (LockUserInfo) o;
			Vector visitv = getApp().visitController.findPlannedVisitsFor(u.consumer);
			// Any planned visit, started or not, leads to LockVisitsActivity. The consumer is
			// passed under the key myObject, and this screen finishes.
			if (visitv.size() > 0) {
				// If the user has a planned visit to complete. Proceed with
				// LockVisitsActivity
				Intent i = new Intent(this, LockVisitsActivity.class);
				Bundle b = new Bundle();
				b.putSerializable("myObject", u.consumer);
				i.putExtras(b);
				MessageLog.log("FindlockActivity onItemClik LockVisitsActivity");
				startActivity(i);
				FindlockActivity.this.finish();
			} else {
				MessageLog.log(" FindlockActivity onItemClik openUnplannedVisitLock");
				// no planned visit to complete. Handle it as an unplanned
				// visit.

				if (u.consumer.mainLockValue == 0) {
					// A mainLockValue of 0 asks for confirmation first; any other value starts the
					// unplanned visit straight away.
					selectedUser = u;
					showDialog(DIALOG_WARNING);
				} else {
					startUnplannedVisit(u.consumer);
				}

			}
		}

	}

	/**
	 * Builds an auto-starting Visit with presence method STT-LOCK and makes it the app's current
	 * visit. It then unlocks the consumer's lock chosen by findUsableLockFor while an
	 * indeterminate progress dialog shows; FindlockVisitUnlockCallback receives the result and the
	 * dialog. When alarm mode is on and action mode is off, the visit name is left empty.
	 */
	private void startUnplannedVisit(ServiceConsumer consumer) {

		Visit visit = new Visit();
		visit.consumer = consumer;
		visit.autoStart = true;
		if (getApp().settings.isAlarmMode() && !getApp().settings.isActionMode()) {
			visit.name = "";
		} else {
			visit.name = getText(R.string.lockvisitsactivity_unplanned_visit).toString();
		}
		visit.presenceVerificationMethod = "STT-LOCK";
		getApp().currentVisit = visit; // This is the visit that is selected.

		ProgressDialog pd = ProgressDialog.show(FindlockActivity.this, "",
				getText(R.string.lockvisitsactivity_receiving_data), true);

		Lock lock = new Lock(findUsableLockFor(visit.consumer));
		lock.unlock(getApp().getUser().name, getApp().createUserSession(), true, getApp(), new FindlockVisitUnlockCallback(this, visit, pd));
	}

	/**
	 * Unlocks a specific lock rather than one picked for a consumer, and passes the Lock itself to
	 * UpgradeCheckCallback so the callback can act on the same lock after the unlock.
	 */
	private void unlockLock(LockInfo info) {
		// Cancel discovery before connecting
		if (bluetoothAdapter != null) {
			bluetoothAdapter.cancelDiscovery();
		}

		ProgressDialog pd = ProgressDialog.show(FindlockActivity.this, "",
				getText(R.string.lockvisitsactivity_receiving_data), true);

		Lock lock = new Lock(info);
		lock.unlock(getApp().getUser().name, getApp().createUserSession(), true, getApp(), new UpgradeCheckCallback(this, pd, lock));
	}

	/**
	 * Returns the first lock in list order that isLegacyDevice rejects, or null if the list is
	 * null, empty or holds only legacy locks. For example, [legacy, L1, L2] returns L1.
	 */
	private static LockInfo findUsableLockFor(ServiceConsumer consumer) {
		Vector locks = consumer.locks;
		if (locks != null && locks.size() > 0) {
			for (int l = 0; l < locks.size(); l++) {
				if (!Dm80ConnectionListener.isLegacyDevice((LockInfo) locks.get(l))) {
					return (LockInfo) consumer.locks.get(l);
				}
			}
		}
		return null;
	}

	/**
	 * Dialog creator
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		// An id that matches no case leaves dialog null, and null is returned.
		Dialog dialog = null;

		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		switch (id) {
		case DIALOG_CONFIRM:
			builder.setMessage(getText(R.string.lockvisitsactivity_do_you_want_to_remove_all_locks))
					.setCancelable(false).setPositiveButton(getText(R.string.button_yes),
							new ClearLockListener(this))
					.setNegativeButton(getText(R.string.button_no), new FinishActivityListener(this));
			dialog = builder.create();
			break;
		case DIALOG_WARNING:
			builder
					.setIcon(android.R.drawable.stat_sys_warning)
					.setTitle(getText(R.string.warning_title))
					.setMessage(
							getText(R.string.findlockactivity_confirm_unplanned_visit_long_press_unlock_to_skip))
					.setCancelable(true).setPositiveButton(getText(R.string.ok),
							new SelectConsumerListener(this));
			dialog = builder.create();
			break;
		case DIALOG_WARNING_ALT:
			builder.setIcon(android.R.drawable.stat_sys_warning)
					.setTitle(getText(R.string.warning_title))
					.setMessage(
							getText(R.string.findlockactivity_no_valid_locks_for_confirm_unplanned_visit))
					.setCancelable(true).setPositiveButton(getText(R.string.ok),
							new LockDialogCancelListener(this));
			dialog = builder.create();
			break;
		case DIALOG_ERROR_NOT_CANCELABLE:
			builder
					.setIcon(android.R.drawable.stat_sys_warning)
					.setTitle(getText(R.string.warning_title))
					.setMessage(
							getText(R.string.findlockactivity_you_cannot_modify_a_visit_that_is_started))
					.setCancelable(false).setPositiveButton(getText(R.string.ok),
							new VisitDialogCancelListener(this));
			dialog = builder.create();
			break;
		case DIALOG_ERROR_B:
			builder
					.setIcon(android.R.drawable.stat_sys_warning)
					.setTitle(getText(R.string.warning_title))
					.setMessage(
							getText(R.string.findlockactivity_all_valid_locks_are_firmware_1_locks))
					.setCancelable(false).setPositiveButton(getText(R.string.ok),
							new UpgradeDialogCancelListener(this));
			dialog = builder.create();
			break;
		case DIALOG_ERROR_C:
			builder
					.setIcon(android.R.drawable.stat_sys_warning)
					.setTitle(getText(R.string.warning_title))
					.setMessage(
							getText(R.string.findlockactivity_no_valid_locks_available))
					.setCancelable(false).setPositiveButton(getText(R.string.ok),
							new FindlockCancelListener(this));
			dialog = builder.create();
			break;

		}
		return dialog;
	}

	/**
	 * Creates all three dialogs up front and hands them to FirmwareUpgradeCallback along with the
	 * lock. runOnUiThread runs the progress-dialog setup at once when already on the UI thread and
	 * posts it otherwise, so the upgrade request can start before that setup has run.
	 */
	private void upgradeFirmware(Lock lock) {
		final ProgressDialog dialog = new ProgressDialog(this);
		final AlertDialog errorDialog = new AlertDialog.Builder(this).create();
		final ProgressDialog upgradeFailDialog = new ProgressDialog(this);

		runOnUiThread(new ProgressDialogSetup(this, dialog));
		lock.upgradeToRecommendedFirmware(getApp(), SharedStateHolder.getShared(), new FirmwareUpgradeCallback(this, lock, dialog,
				upgradeFailDialog, errorDialog));

	}

	/**
	 * A long press of the menu key is always reported as handled; every other key keeps the
	 * superclass result.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		boolean handled = super.onKeyDown(keyCode, event);

		if (keyCode == KeyEvent.KEYCODE_MENU && event.isLongPress()) {
			handled = true;
		}
		return handled;

	}

	// Accessors for the discovery receiver and the dialog listeners.
	public static void handleFoundAddress(FindlockActivity activity, String address, Context context) {
		activity.handleFoundAddressInstance(address, context);
	}

	/**
	 * Returns the live Vector that backs the list, so anything added through it appears only after
	 * the adapter is notified.
	 */
	public static Vector getFoundUsers(FindlockActivity activity) {
		return activity.foundUsers;
	}

	public static Lock getLock(FindlockActivity activity) {
		return activity.selectedLock;
	}

	public static void setSelectedLock(FindlockActivity activity, Lock lock) {
		activity.selectedLock = lock;
	}

	public static void startLockUnlock(FindlockActivity activity, LockInfo info) {
		activity.unlockLock(info);
	}

	public static void upgradeFirmwareFor(FindlockActivity activity, Lock lock) {
		activity.upgradeFirmware(lock);
	}

	public static LockUserInfo getSelectedUser(FindlockActivity activity) {
		return activity.selectedUser;
	}

	public static void startConsumerUnlock(FindlockActivity activity, ServiceConsumer consumer) {
		activity.startUnplannedVisit(consumer);
	}

	/**
	 * The result depends only on consumer; it applies the same first non-legacy rule as
	 * findUsableLockFor.
	 */
	public static LockInfo findUsableLock(FindlockActivity activity, ServiceConsumer consumer) {
		return findUsableLockFor(consumer);
	}

}
