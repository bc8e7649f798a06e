/*
 * Lists the people tied to nearby locks, preferring a Bluetooth Low Energy scan when the device
 * reports the LE feature and falling back to classic discovery with a broadcast receiver
 * otherwise. For the LE scan, onResume starts it and posts MSG_STOP_SCAN to the handler with a
 * SCAN_PERIOD_MILLIS delay. Found addresses come back through handleLockFound, which filters by
 * prefix, reads LockInfoStore and adds consumer and lock pairs to lockUsers, the list the adapter
 * renders. The flags leScanning and discoveryStopped track which scan is live, and onBackPressed
 * and onDestroy use them to stop it. The static accessors give the handler, callback and receiver
 * classes access to the adapter, callback, flags and startClassicDiscovery.
 */
package se.evvitor.sttmobile.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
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
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.Iterator;
import java.util.Vector;

import se.evvitor.sttmobile.R;
import se.evvitor.sttmobile.data.LockInfo;
import se.evvitor.sttmobile.data.ServiceConsumer;

import unnamed.BleDeviceDiscoveryReceiver;
import unnamed.BleLeScanCallback;
import unnamed.BleLockOperationAdapter;
import unnamed.BleOperationExitListener;
import unnamed.BleScanDialogCancelListener;
import unnamed.Dm80ConnectionListener;
import unnamed.LockInfoStore;
import unnamed.LockOperationAndBleCancelListener;
import unnamed.LockOperationAndBleItemClickListener;
import unnamed.LockOperationHandler;
import unnamed.MessageLog;

/**
 * Suppresses lint errors for calls such as BluetoothManager and startLeScan, which need a newer
 * API level than the build minimum.
 */
@SuppressLint("NewApi")
public class LockOperationAndBleActivity extends SttMobileListActivity {

	/**
	 * Taken from BluetoothManager when the LE feature exists, otherwise the default adapter, which
	 * is null on a device without Bluetooth.
	 */
	private BluetoothAdapter bluetoothAdapter;

	/**
	 * Length of one LE scan: MSG_STOP_SCAN reaches the handler 2000 ms after startLeScan.
	 */
	private static final long SCAN_PERIOD_MILLIS = 2000;

	/**
	 * The what code of the delayed stop message; onBackPressed removes pending messages with this
	 * code.
	 */
	private static final int MSG_STOP_SCAN = 4;

	// The intent we got this activity from
	public Intent intent;

	// Keep track of discovered locks
	public Vector lockUsers = new Vector();

	private BleLockOperationAdapter deviceAdapter;
	public ProgressBar progressBar;
	public TextView statusText;
	public Button actionButton;
	public int operation = 0;

	private boolean startSearch = false;
	/**
	 * True while discoveryReceiver is not registered; guards unregisterReceiver in onDestroy,
	 * which throws for a receiver that is not registered.
	 */
	private boolean discoveryStopped = true;
	/**
	 * Set when an LE scan starts and cleared through onBackPressed or clearLeScanning;
	 * onBackPressed calls stopLeScan only while it is true.
	 */
	private boolean leScanning = false;

	private int spare;

	private Button stopButton;

	/**
	 * Handler bound to this activity that receives the delayed MSG_STOP_SCAN.
	 */
	private final LockOperationHandler handler = new LockOperationHandler(this);
	private final BroadcastReceiver discoveryReceiver = new BleDeviceDiscoveryReceiver(this);
	/**
	 * The same instance is passed to startLeScan and stopLeScan, since stopLeScan needs the
	 * callback the scan was started with.
	 */
	private BluetoothAdapter.LeScanCallback leScanCallback = new BleLeScanCallback(this); 

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.lockoperation);
		actionButton = new Button(this);
		actionButton.setBackgroundResource(R.drawable.selectable_spanning_background);
		actionButton.setText(this.getText(R.string.cancel));
		actionButton.setOnClickListener(new LockOperationAndBleCancelListener(this));

		statusText = (TextView) findViewById(R.id.statustext);
		progressBar = (ProgressBar) findViewById(R.id.progressbar);

		// Get the local Bluetooth adapter
		if (this.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
			final BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
			this.bluetoothAdapter = bluetoothManager.getAdapter();
		} else {
			this.bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		}

		deviceAdapter = new BleLockOperationAdapter(this, this, R.layout.permissions_row, lockUsers);
		// Find and set up the ListView
		final ListView lockListView = getListView();
		this.setListAdapter(deviceAdapter);

		intent = this.getIntent();
		if (intent != null) {
			// Missing extras default to no search and operation 0.
			startSearch = intent.getBooleanExtra("start_search", false);
			operation = intent.getIntExtra("operation", 0);
		}

		// Set up on item click listener
		lockListView.setOnItemClickListener(new LockOperationAndBleItemClickListener(this, lockListView));

	} // onCreate

	@Override
	protected void onResume() {
		super.onResume();

		if (startSearch) {
			// The LE path neither shows the progress bar nor registers the receiver, so
			// discoveryStopped stays true and onDestroy unregisters nothing for it.
			if (this.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
				clearLockList();

				// Stops scanning after a pre-defined scan period.
				MessageLog.log("START_LE_SCAN");
				statusText.setText(R.string.scan_for_locks);

				// Set before the scan starts so onBackPressed knows it must stop it.
				leScanning = true;
				bluetoothAdapter.startLeScan(leScanCallback);
				final Message msg = handler.obtainMessage(MSG_STOP_SCAN);
				// If the scan starts at time t, the stop message is delivered at t + 2000 ms
				// unless onBackPressed removes it first.
				handler.sendMessageDelayed(msg, SCAN_PERIOD_MILLIS);
			} else {
				startDiscovery();
			}
			// Cleared so that later resumes do not clear the list and scan again.
			startSearch = false;
		}

	} // onResume


	@Override
	protected void onDestroy() {
		super.onDestroy();

		clearLockList();

		// Make sure we're not doing discovery anymore
		if (bluetoothAdapter != null) {
			// Cancels classic discovery whether or not it is running.
			bluetoothAdapter.cancelDiscovery();
		}

		// Unregister broadcast listeners
		if (!discoveryStopped) {
			// Unregister only if a classic discovery registered the receiver, then reset the flag
			// so it cannot happen twice.
			this.unregisterReceiver(discoveryReceiver);
			discoveryStopped = true;
		}

	} // onDestroy

	// -----------------------------------------------------------------------------
	// Start device discover
	// -----------------------------------------------------------------------------
	private void startDiscovery() {

		// Without an adapter nothing is scanned and the views are left unchanged.
		if (bluetoothAdapter == null) {
			return;
		}

		// If we're already discovering, stop it
		if (bluetoothAdapter.isDiscovering()) {
			bluetoothAdapter.cancelDiscovery();
		}

		// Drops rows from any earlier scan so the list shows only devices found in this one.
		clearLockList();

		statusText.setText(R.string.scan_for_locks);

		progressBar.setVisibility(View.VISIBLE);

		// Register for broadcasts when a device is discovered
		IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
		// One receiver covers found devices and the end of discovery; a single unregisterReceiver
		// removes both filters.
		this.registerReceiver(discoveryReceiver, filter);

		// Register for broadcasts when discovery has finished
		filter = new IntentFilter(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
		this.registerReceiver(discoveryReceiver, filter);

		// Marks the receiver as registered so onDestroy unregisters it.
		discoveryStopped = false;

		// Request discover from BluetoothAdapter
		bluetoothAdapter.startDiscovery();

	} // startDiscovery

	// -----------------------------------------------------------------------------
	// Clear lock list
	// -----------------------------------------------------------------------------
	private void clearLockList() {
		lockUsers.clear();
		deviceAdapter.notifyDataSetChanged();
	}

	// -----------------------------------------------------------------------------
	// Find people connected to lock with input address
	// -----------------------------------------------------------------------------
	private void findLocksForAddress(String lockAddress, Context context) {

		// The same two address prefixes as the classic path, written inline; any other address is
		// ignored without a database lookup.
		if (lockAddress.startsWith("00:02:5B") || lockAddress.startsWith("18:E2:88")) {

			MessageLog.log("Found lock: " + lockAddress);
			Vector locks = null;
			try {
				MessageLog.log("Trying to find lock in db");

				// Any exception here leaves locks null, so a database error yields no rows.
				locks = LockInfoStore.readLockInfoListSafely(new LockInfoStore(context).queryLockInfoByAddress(lockAddress));
			} catch (Exception e) {
				MessageLog.log("Error while trying to retrieve lock: " + e.getMessage());
				MessageLog.log("Stacktrace: " + e.getStackTrace());
			}

			if (locks != null) {
				for (int i = 0; i < locks.size(); i++) {
					ServiceConsumer person = null;
					try {
						// A failed lookup is logged and treated the same as a lock with no
						// consumer.
						person = ((LockInfo) locks.elementAt(i)).getPerson(context);
					} catch (Exception e) {
						MessageLog.log("Error while trying to retrieve Consumer for Lock: " + e.getMessage());
						MessageLog.log("Stacktrace: " + e.getStackTrace());
					}

					if (person != null) {
						// The lock is attached to the consumer object before the pair is offered
						// to the list.
						person.addLock((LockInfo) locks.elementAt(i));
						addLockUser(person,(LockInfo) locks.elementAt(i));

					} else {
						MessageLog.log("No consumer for this lock found");
					}

				}

			}
		}

	}

	// -----------------------------------------------------------------------------
	// Add lock user
	// -----------------------------------------------------------------------------
	private void addLockUser(ServiceConsumer addPerson, LockInfo lockInfo) {
		// Do we already have this lock user ?
		boolean foundLock = false;
		if (!Dm80ConnectionListener.isLegacyDevice(lockInfo)) {
			Iterator itr = lockUsers.iterator();
			while (itr.hasNext()) {
				LockUserInfo user = (LockUserInfo) itr.next();
				// For non-legacy locks a row counts as a duplicate only when both consumer and
				// lock address match: consumer A reported at addresses X and Y gives rows (A,X)
				// and (A,Y), while a second (A,X) is dropped.
				if (user.consumer.equals(addPerson) && user.lockInfo.address.equals(lockInfo.address)) {
					foundLock = true;
					break;
				}
			}
		}else{
			// For legacy locks with any operation but 10, a matching lock address alone makes a
			// duplicate, so two consumers sharing one legacy lock yield a single row.
			if(operation != 10){
				Iterator itr = lockUsers.iterator();
				while (itr.hasNext()) {
					LockUserInfo user = (LockUserInfo) itr.next();
					if(user.lockInfo.address.equals(lockInfo.address)){
						foundLock = true;
						break;
					}

				}
			}else{
				// With operation 10 a legacy lock is never added.
				foundLock = true;
			}

		}

		// New rows are appended and the adapter is notified at once, so the list grows as devices
		// arrive.
		if (!foundLock) {
			// Add this user to the list of lock users
			LockUserInfo lockUser = new LockUserInfo(addPerson, lockInfo); 
			lockUsers.add(lockUser);
			deviceAdapter.notifyDataSetChanged();
		}
	}

	// -----------------------------------------------------------------------------
	// Create a dialog
	// -----------------------------------------------------------------------------
	@Override
	protected Dialog onCreateDialog(int id) {

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// Only id 1 builds a dialog; any other id returns null.
		switch (id) {
			case 1:
				// Not cancelable, so the user must pick one of the two buttons, each wired to a
				// listener that receives this activity.
				builder.setTitle(this.getText(R.string.message)).setMessage(this.getText(R.string.no_device_info))
				.setCancelable(false).setCancelable(false)
				.setPositiveButton(this.getText(R.string.cancel), new BleOperationExitListener(this))
				.setNegativeButton(this.getText(R.string.dialog_cancel), new BleScanDialogCancelListener(this));
				return builder.create();
		}// switch

		return null;

	} // onCreateDialog


	/**
	 * Starts an LE scan with the same timed stop as onResume, but without clearing the list or
	 * changing the status text.
	 */
	private void startLeScanning(boolean enable) {

		leScanning = true;
		bluetoothAdapter.startLeScan(leScanCallback);
		// Post a delayed stop if needed
		final Message msg = handler.obtainMessage(MSG_STOP_SCAN);
		handler.sendMessageDelayed(msg, SCAN_PERIOD_MILLIS);
	}



	/**
	 * Starts classic discovery without clearing the list or touching the status and progress
	 * views, so rows already found stay; the receiver is registered for both broadcasts and
	 * discoveryStopped is cleared so onDestroy unregisters it.
	 */
	private void startClassicDiscovery() {
		if (bluetoothAdapter.isDiscovering()) {
			MessageLog.log("*********isdiscovering");
			bluetoothAdapter.cancelDiscovery();
		}
		IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
		this.registerReceiver(discoveryReceiver, filter);
		discoveryStopped = false;

		// Register for broadcasts when discovery has finished
		filter = new IntentFilter(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
		this.registerReceiver(discoveryReceiver, filter);

		bluetoothAdapter.startDiscovery();
	}

	@Override
	public void onBackPressed() {

		// Make sure we're not doing discovery anymore
		if (bluetoothAdapter != null) {
			// Drops any pending MSG_STOP_SCAN so it is not delivered after the activity leaves.
			handler.removeMessages(MSG_STOP_SCAN);
			// The flag tells whether an LE scan from this class is still running and needs
			// stopLeScan.
			if (leScanning) {
				leScanning = false;
				bluetoothAdapter.stopLeScan(leScanCallback);

			}

			// A classic discovery is cancelled too, since either kind of scan may be the live one.
			if (bluetoothAdapter.isDiscovering()) {
				bluetoothAdapter.cancelDiscovery();
			}

		}

		super.onBackPressed();

	} // onBackPressed

	// Accessors for the discovery receiver and the dialog listeners.
	public static void handleLockFound(LockOperationAndBleActivity activity, String lockAddress, Context context) {
		// Runs the prefix check, database lookup and list update for one found address.
		activity.findLocksForAddress(lockAddress, context);
	}

	public static boolean isDiscoveryStopped(LockOperationAndBleActivity activity) {
		return activity.discoveryStopped;
	}

	public static boolean setDiscoveryStopped(LockOperationAndBleActivity activity, boolean stopped) {
		// Stores the given value and returns it, so the call can be used as an expression.
		activity.discoveryStopped = stopped;
		return stopped;
	}

	public static BroadcastReceiver getDiscoveryReceiver(LockOperationAndBleActivity activity) {
		return activity.discoveryReceiver;
	}

	public static void triggerStartDiscovery(LockOperationAndBleActivity activity) {
		// Runs a full classic rescan, which clears the list first.
		activity.startDiscovery();
	}

	public static void startClassicDiscovery(LockOperationAndBleActivity activity) {
		// Continues with classic discovery, keeping the rows already in the list.
		activity.startClassicDiscovery();
	}

	public static boolean isLeScanning(LockOperationAndBleActivity activity) {
		return activity.leScanning;
	}

	public static boolean clearLeScanning(LockOperationAndBleActivity activity, boolean scanning) {
		// Stores whichever value is passed, true or false, and returns it.
		activity.leScanning = scanning;
		return scanning;
	}

	public static BluetoothAdapter getBluetoothAdapter(LockOperationAndBleActivity activity) {
		// The same adapter this class scans with; it is null on a device without Bluetooth.
		return activity.bluetoothAdapter;
	}

	public static BluetoothAdapter.LeScanCallback getLeScanCallback(LockOperationAndBleActivity activity) {
		// Returns the callback instance the scan was started with, which stopLeScan needs.
		return activity.leScanCallback;
	}

	public static LockOperationHandler getHandler(LockOperationAndBleActivity activity) {
		// Returns the handler that holds the pending MSG_STOP_SCAN, for example so it can be
		// removed.
		return activity.handler;
	}

}
