/*
 * Lists the people tied to nearby locks by running classic Bluetooth discovery and matching each
 * found device address against locally stored lock records. onResume starts discovery once when
 * the launching intent asked for it. Found addresses come back through handleLockFound, the entry
 * point exposed for the discovery receiver, which filters by address prefix, queries LockInfoStore
 * and passes each lock and its consumer to addLockUser. lockUsers backs the list adapter, so each
 * change to it is followed by notifyDataSetChanged. The discoveryStopped flag records whether the
 * receiver is registered, so onDestroy unregisters it only when needed.
 */
package se.evvitor.sttmobile.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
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

import unnamed.Dm80ConnectionListener;
import unnamed.LockInfoStore;
import unnamed.LockOperationAdapter;
import unnamed.LockOperationCancelListener;
import unnamed.LockOperationDiscoveryReceiver;
import unnamed.LockOperationExitListener;
import unnamed.LockOperationItemClickListener;
import unnamed.MessageLog;
import unnamed.ScanDialogCancelListener;

public class LockOperationActivity extends SttMobileListActivity {
	/**
	 * Address prefixes checked by findLocksForAddress; a found device whose address starts with
	 * neither is ignored without any database lookup.
	 */
	private static final String LGU_STTX_LOCK_ADDRESS = "00:02:5B";
	private static final String LGU_STT_LOCK_ADDRESS = "18:E2:88";
   

	/**
	 * Stays null on a device without Bluetooth, so each use in this class checks for null before
	 * calling it.
	 */
	private BluetoothAdapter bluetoothAdapter;


	// The intent we got this activity from
	public Intent intent;

	// Keep track of discovered locks
	public Vector lockUsers = new Vector();

	/**
	 * Renders lockUsers, so any change to that Vector must be followed by notifyDataSetChanged for
	 * the list to show it.
	 */
	private LockOperationAdapter deviceAdapter;
	public ProgressBar progressBar;
	public TextView statusText;
	public Button actionButton;
	/**
	 * Operation code read from the launching intent, 0 when absent; the value 10 changes how
	 * legacy locks are deduplicated in addLockUser.
	 */
	public int operation = 0;

	/**
	 * Set from the start_search extra and cleared after the first onResume, so coming back to the
	 * activity does not restart discovery.
	 */
	private boolean startSearch = false;
	/**
	 * True while discoveryReceiver is not registered; it guards unregisterReceiver in onDestroy,
	 * which throws for a receiver that was never registered.
	 */
	private boolean discoveryStopped = true;
	
	private int spare;

	// Create a BroadcastReceiver for ACTION_FOUND
	private final BroadcastReceiver discoveryReceiver = new LockOperationDiscoveryReceiver(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.lockoperation);
		// The cancel button is built in code rather than taken from the layout, and its listener
		// receives this activity.
		actionButton = new Button(this);
		actionButton.setBackgroundResource(R.drawable.selectable_spanning_background);
		actionButton.setText(this.getText(R.string.cancel));
		actionButton.setOnClickListener(new LockOperationCancelListener(this));

		statusText = (TextView) findViewById(R.id.statustext);
		progressBar = (ProgressBar) findViewById(R.id.progressbar);

		// Get the local Bluetooth adapter
		this.bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

		// The adapter holds the same lockUsers Vector, so rows added or cleared here appear once
		// the adapter is notified.
		deviceAdapter = new LockOperationAdapter(this, this, R.layout.permissions_row, lockUsers);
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
		lockListView.setOnItemClickListener(new LockOperationItemClickListener(this, lockListView));

	} // onCreate

	@Override
	protected void onResume() {
		super.onResume();

		// Discovery runs only on the first resume with start_search set; clearing the flag keeps
		// later resumes from wiping the list and rescanning.
		if (startSearch) {
			startDiscovery();
			startSearch = false;
		}

	} // onResume

	@Override
	protected void onDestroy() {
		super.onDestroy();

		clearLockList();

		// Make sure we're not doing discovery anymore
		if (bluetoothAdapter != null) {
			// cancelDiscovery is called whether or not a discovery is running.
			bluetoothAdapter.cancelDiscovery();
		}

		// Unregister broadcast listeners
		if (!discoveryStopped) {
			this.unregisterReceiver(discoveryReceiver);
			discoveryStopped = true;
		}

	} // onDestroy

	// -----------------------------------------------------------------------------
	// Start device discover
	// -----------------------------------------------------------------------------
	private void startDiscovery() {

		// Without an adapter nothing is scanned, the receiver stays unregistered and the status
		// text and progress bar are left as they are.
		if (bluetoothAdapter == null) {
			return;
		}

		// If we're already discovering, stop it
		if (bluetoothAdapter.isDiscovering()) {
			// Cancels a running discovery so the request below begins a fresh scan.
			bluetoothAdapter.cancelDiscovery();
		}

		// Drops rows from any earlier scan so the list shows only devices found in this one.
		clearLockList();

		statusText.setText(R.string.scan_for_locks);

		progressBar.setVisibility(View.VISIBLE);

		// Register for broadcasts when a device is discovered
		IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
		// The same receiver is registered for both broadcasts, so it handles found devices and the
		// end of discovery; a single unregisterReceiver removes both filters.
		this.registerReceiver(discoveryReceiver, filter);

		// Register for broadcasts when discovery has finished
		filter = new IntentFilter(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
		this.registerReceiver(discoveryReceiver, filter);

		// Set once the receiver is registered so onDestroy knows to unregister it.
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

		// For example, an address starting with 18:E2:88 is logged and looked up, while any other
		// prefix ends the method at once.
		if (lockAddress.startsWith(LGU_STTX_LOCK_ADDRESS) || lockAddress.startsWith(LGU_STT_LOCK_ADDRESS)) {

			MessageLog.log("Found lock: " + lockAddress);
			Vector locks = null;
			try {
				MessageLog.log("Trying to find lock in db");

				// Any exception from the query leaves locks null, so a database error yields no
				// rows rather than a crash.
				locks = LockInfoStore.readLockInfoListSafely(new LockInfoStore(context).queryLockInfoByAddress(lockAddress));
			} catch (Exception e) {
				MessageLog.log("Error while trying to retrieve lock: " + e.getMessage());
				MessageLog.log("Stacktrace: " + e.getStackTrace());
			}

			if (locks != null) {
				// Several stored locks can share one address, and each is offered to the list on
				// its own.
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
		// For non-legacy locks a row counts as a duplicate when its consumer equals addPerson,
		// whatever its lock; one consumer with two non-legacy locks keeps only the first row.
		if (!Dm80ConnectionListener.isLegacyDevice(lockInfo)) {
			Iterator itr = lockUsers.iterator();
			while (itr.hasNext()) {
				LockUserInfo user = (LockUserInfo) itr.next();
				if (user.consumer.equals(addPerson)) {
					foundLock = true;
					break;
				}
			}
		}else{
			// For legacy locks with any operation but 10, a row counts as a duplicate when it has
			// the same lock address, so two consumers sharing one legacy lock yield a single row.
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
						.setPositiveButton(this.getText(R.string.cancel), new LockOperationExitListener(this))
						.setNegativeButton(this.getText(R.string.dialog_cancel), new ScanDialogCancelListener(this));
				return builder.create();
		}// switch

		return null;

	} // onCreateDialog

	@Override
	public void onBackPressed() {

		// Make sure we're not doing discovery anymore
		if (bluetoothAdapter != null && bluetoothAdapter.isDiscovering()) {
			bluetoothAdapter.cancelDiscovery();
		}

		super.onBackPressed();

	} // onBackPressed

	// Accessors for the discovery receiver and the dialog listeners.
	public static void handleLockFound(LockOperationActivity activity, String lockAddress, Context context) {
		// Runs the prefix check, database lookup and list update for one found address.
		activity.findLocksForAddress(lockAddress, context);
	}

	public static boolean isDiscoveryStopped(LockOperationActivity activity) {
		return activity.discoveryStopped;
	}

	/**
	 * Returns the value it stores, so the call can be used as an expression.
	 */
	public static boolean setDiscoveryStopped(LockOperationActivity activity, boolean stopped) {
		activity.discoveryStopped = stopped;
		return stopped;
	}

	public static BroadcastReceiver getDiscoveryReceiver(LockOperationActivity activity) {
		return activity.discoveryReceiver;
	}

	public static void triggerStartDiscovery(LockOperationActivity activity) {
		// Runs a full rescan, which clears the list first.
		activity.startDiscovery();
	}

}
