/*
 * Scans for nearby locks over Bluetooth, lists them, and starts firmware upgrades on them.
 * onCreate builds the views, registers one receiver for the device-found and discovery-finished
 * broadcasts, and binds an adapter to foundLocks. The search button, or a "start_search" intent
 * extra seen on the first onResume, calls startDiscovery, which empties the list and starts a new
 * scan. addFoundLock keeps only addresses with the two listed prefixes and never adds the same
 * address twice. onResume loads three files from the external storage root once each into
 * signatures, serialNumbers and upgradedLocks, and startUpgrade hands a lock to the upgrade call
 * together with its progress dialogs.
 */
package se.evvitor.sttmobile.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Environment;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

import se.evvitor.sttmobile.R;
import se.evvitor.sttmobile.data.LockInfo;
import se.evvitor.sttmobile.data.ServiceConsumer;
import se.jalrizo.mobile.lock.Lock;

import unnamed.FoundLockReceiver;
import unnamed.UpgradeProgressRunnable;
import unnamed.FoundLockUpgradeCallback;
import unnamed.FoundLockAdapter;
import unnamed.FoundLock;
import unnamed.NfcForegroundHelper;
import unnamed.Logger;
import unnamed.ActivityHeaderHelper;
import unnamed.SharedStateHolder;

/**
 * Handles both the search button (onClick) and list item clicks (onItemClick, which does nothing).
 */
public class UppgradeActivity extends SttMobileLockActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener {

	/**
	 * Shows foundLocks; each change to foundLocks is followed by notifyDataSetChanged so the list
	 * redraws.
	 */
	public FoundLockAdapter adapter;

	public TextView statusText;
	public ProgressBar progressBar;
	public Button searchButton;

	private BluetoothAdapter bluetoothAdapter;
	private ListView lockList;
	private Lock lock;
	private CheckBox checkBox;
	private Vibrator vibrator;
	private NfcForegroundHelper lockHelper;
	private String pendingName;
	private byte[] firmware;
	/**
	 * Holds FoundLock objects with unique addresses, in the order they were first found.
	 */
	private Vector foundLocks = new Vector ();
	/**
	 * Set from the intent in onCreate, then read and cleared in the next onResume, so the
	 * automatic search runs once.
	 */
	private boolean startSearchRequested = false;
	/**
	 * True between onResume and onPause.
	 */
	public boolean visible = false;
	
	/**
	 * Each load flag is set only after its file has been read to the end without an exception, so
	 * a missing or malformed file is read again on the next onResume.
	 */
	private boolean signaturesLoaded = false;
	private boolean serialsLoaded = false;
	private boolean upgradedLoaded = false;
	private static String defaultName ;
	
	private static final String localPrefix = "lSTT";
	private static final String networkPrefix = "nSTT";

	/**
	 * Maps the first ';' field of each line in signatures.txt and UppgradedFile.txt to the second
	 * field.
	 */
	public HashMap signatures = new HashMap();
	/**
	 * Maps the Bluetooth address without colons to its serial, for example the line
	 * "123;00025B010203" stores key "00025B010203" with value "123".
	 */
	private HashMap serialNumbers = new HashMap();
	/**
	 * First fields of UppgradedFile.txt lines, with no duplicates.
	 */
	public Vector upgradedLocks =  new Vector();


	/**
	 * Returns the activity's own list, so changes made through it also need notifyDataSetChanged
	 * on the adapter.
	 */
	public static Vector getFoundLocks(UppgradeActivity uppgradeActivity) {
		return uppgradeActivity.foundLocks;
	}

	/**
	 * Returns the first LockInfo whose deviceType is not 2, or null if the list is null, empty, or
	 * holds only type 2.
	 */
	private static LockInfo pickLockInfo(ServiceConsumer sc) {
		if (sc.locks != null && sc.locks.size() > 0) {
			for ( int i = 0; i < sc.locks.size(); ++i ){
				if ( ((LockInfo)sc.locks.get(i)).deviceType  != 2 ) {
					return (LockInfo)sc.locks.get(i);
				}
			}
		}
		return null;
	}


	/**
	 * For "00:02:5B:01:02:03", the colons are stripped to "00025B010203" for the serial lookup; if
	 * that key is absent the serial is null. Any exception is swallowed, and the address is logged
	 * whether or not it passed the filter.
	 */
	private void addFoundLock(String devName) {

		// filter all non-STT lock mac addresses
		if (
				devName.startsWith("00:02:5B")
				|| devName.startsWith("18:E2:88")
		) {
			try{
				String serial = (String) serialNumbers.get(devName.replace(":", ""));
				FoundLock fl2 = new FoundLock(this);
				fl2.address = devName;
				fl2.serial = serial;
				boolean foundMac = false;
				// Linear scan, so a repeated broadcast for a lock already listed adds nothing.
				for (Iterator i = foundLocks.iterator(); i.hasNext();) {
					FoundLock fl = (FoundLock) i.next();
					if (fl.address.equals(fl2.address)) {
						foundMac = true;
						break;
					}
				}
				if (foundMac == false) {
					foundLocks.add(fl2);
					adapter.notifyDataSetChanged();
				}
			} catch (Exception e ) {
			}
		}

		Logger.log("Found lock: " + devName);
	}
	
	/**
	 * Same duplicate check as addFoundLock, but with no prefix filter and no serial lookup.
	 */
	private void addDevice(FoundLock foundLock) {
		boolean foundMac = false;
		for (Iterator i = foundLocks.iterator(); i.hasNext();) {
			FoundLock fl = (FoundLock) i.next();
			if (fl.address.equals(foundLock.address)) {
				foundMac = true;
				break;
			}
		}
		if (foundMac == false) {
			foundLocks.add(foundLock);
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Static version of addFoundLock that works on the given activity's list, map and adapter.
	 */
	public static void addFoundLock(UppgradeActivity uppgradeActivity, String devName) {

		// filter all non-STT lock mac addresses
		if (
				devName.startsWith("00:02:5B")
				|| devName.startsWith("18:E2:88")
		) {
			try{
				String serial = (String) uppgradeActivity.serialNumbers.get(devName.replace(":", ""));
				FoundLock fl2 = new FoundLock(uppgradeActivity);
				fl2.address = devName;
				fl2.serial = serial;
				boolean foundMac = false;
				for (Iterator i = uppgradeActivity.foundLocks.iterator(); i.hasNext();) {
					FoundLock fl = (FoundLock) i.next();
					if (fl.address.equals(fl2.address)) {
						foundMac = true;
						break;
					}
				}
				if (foundMac == false) {
					uppgradeActivity.foundLocks.add(fl2);
					uppgradeActivity.adapter.notifyDataSetChanged();
				}
			} catch (Exception e ) {
			}
		}

		Logger.log("Found lock: " + devName);
	}

    /**
     * Creates the progress dialog, alert and message box, posts UpgradeProgressRunnable with the
     * progress dialog to the UI thread, and passes all three dialogs to FoundLockUpgradeCallback
     * for the upgrade call.
     */
    public static void startUpgrade(UppgradeActivity uppgateactivity, final Lock lock, byte[] firmware, final FoundLock foundLock) {

		final ProgressDialog pd = new ProgressDialog(uppgateactivity);
		final AlertDialog ad = new AlertDialog.Builder(uppgateactivity).create();
		final ProgressDialog msgbox = new ProgressDialog(uppgateactivity);

		uppgateactivity.runOnUiThread(new UpgradeProgressRunnable(uppgateactivity, pd));

		lock.upgradeToRecommendedFirmware(uppgateactivity.getApp(), SharedStateHolder.getShared(), new FoundLockUpgradeCallback(uppgateactivity, foundLock, lock, pd, msgbox, ad));

    }

	/**
	 * Instance version of the static startUpgrade, with the same steps.
	 */
	private void startUpgrade(final Lock lock, byte[] firmware, final FoundLock foundLock) {

		final ProgressDialog pd = new ProgressDialog(UppgradeActivity.this);
		final AlertDialog ad = new AlertDialog.Builder(UppgradeActivity.this).create();
		final ProgressDialog msgbox = new ProgressDialog(UppgradeActivity.this);

		UppgradeActivity.this.runOnUiThread(new UpgradeProgressRunnable(UppgradeActivity.this, pd));

		lock.upgradeToRecommendedFirmware(getApp(), SharedStateHolder.getShared(), new FoundLockUpgradeCallback(UppgradeActivity.this, foundLock, lock,  pd,  msgbox,  ad));
	}
	
	/**
	 * Does nothing on a device with no Bluetooth adapter; otherwise cancels any scan in progress
	 * so each call starts a fresh one.
	 */
	private void startDiscovery() {
		if (bluetoothAdapter == null) {
			return;
		}
		// If we're already discovering, stop it
		if (bluetoothAdapter.isDiscovering()) {
			bluetoothAdapter.cancelDiscovery();
		}
		// Request discover from BluetoothAdapter
		clearLocks();
		// Puts the screen into its searching state, with the search button disabled and
		// relabelled, before discovery starts.
		statusText.setText(R.string.search_on_going);
		progressBar.setVisibility(View.VISIBLE);
		searchButton.setEnabled(false);
		searchButton.setText(R.string.search_on_going_button_text);
		bluetoothAdapter.startDiscovery();
		
	}

	/**
	 * Appends to UppgradedFile.txt only when the storage root is writable, and ignores
	 * IOExceptions. No line break is added, and onResume splits the file by lines and ';', so
	 * callers must supply "key;value" with its own line ending.
	 */
	private static void writeLog(String stuff) {

		  try
		  {
		   String filename= "UppgradedFile.txt";
		   File root = Environment.getExternalStorageDirectory();
		   if (root.canWrite()){
		    File gpxfile = new File(root, filename);
		    FileOutputStream gpxwriter = new FileOutputStream(gpxfile, true);
		    OutputStreamWriter out = new OutputStreamWriter(gpxwriter);
		    out.write(stuff);
		    out.close();
		   }
		  }
		  catch(IOException e)
		  {
		  }

	}

	/**
	 * Static version of writeLog that writes the same file in the same way.
	 */
	public static void writeLog(UppgradeActivity uppgradeActivity, String stuff) {

		  try
		  {
		   String filename= "UppgradedFile.txt";
		   File root = Environment.getExternalStorageDirectory();
		   if (root.canWrite()){
		    File gpxfile = new File(root, filename);
		    FileOutputStream gpxwriter = new FileOutputStream(gpxfile, true);
		    OutputStreamWriter out = new OutputStreamWriter(gpxwriter);
		    out.write(stuff);
		    out.close();
		   }
		  }
		  catch(IOException e)
		  {
		  }

	}
	private void clearLocks() {
		foundLocks.clear();
		adapter.notifyDataSetChanged();
	}

	public void onClick(View v) {
		// Send user to search
		Logger.log("onClick doDiscovery");
		startDiscovery();

	}


	/**
	 * The views are looked up before the listener, receiver and adapter setup that uses them, and
	 * bluetoothAdapter stays null on hardware without Bluetooth, which startDiscovery checks.
	 */
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		ActivityHeaderHelper.setupScreen(R.layout.find_lock_activity, this, this.getApp());
		lockHelper = new NfcForegroundHelper(this, 0, true);
		getSystemService(Context.VIBRATOR_SERVICE);

		// Get intent flags
		Intent extras = getIntent();
		if (extras != null) {
			// Defaults to false when the extra is absent.
			startSearchRequested = extras.getBooleanExtra("start_search", false);
		}
		
		lockList = (ListView) findViewById(R.id.foundLocks);
		statusText = (TextView) findViewById(R.id.statusText);
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		searchButton = (Button) findViewById(R.id.searchButton);
		// Setup a click-listener for the search button
		searchButton.setOnClickListener(this);

		// Register for broadcasts when a device is discovered
		IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
		// The same receiver instance is registered for both actions, so a single
		// unregisterReceiver in onDestroy removes both.
		this.registerReceiver(receiver, filter);

		// Register for broadcasts when discovery has finished
		filter = new IntentFilter(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
		this.registerReceiver(receiver, filter);

		// The adapter is given the foundLocks list itself, which is why foundLocks is cleared
		// rather than replaced.
		adapter = new FoundLockAdapter(this, this, R.layout.list_item, this.foundLocks);
		lockList.setAdapter(adapter);
		lockList.setOnItemClickListener(this);

		// Get the local Bluetooth adapter
		bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
	}


	/**
	 * Resets the signature and serial flags but not upgradedLoaded, stops any running scan, and
	 * unregisters the receiver.
	 */
	protected void onDestroy() {
		super.onDestroy();
		// Make sure we're not doing discovery anymore
		clearLocks();
		signaturesLoaded = false;
		serialsLoaded = false;

		if (bluetoothAdapter != null) {
			bluetoothAdapter.cancelDiscovery();
		}

		// Unregister broadcast listeners
		this.unregisterReceiver(receiver);

	}


	/**
	 * A long press of the menu key is reported as handled; every other key keeps the result of the
	 * superclass.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isOk = super.onKeyDown(keyCode, event);
		if (keyCode == KeyEvent.KEYCODE_MENU && event.isLongPress()) {
			return true;
		}
		return isOk;
	}

	public void onItemClick(AdapterView parent, View view, int position, long id) {
	}


	protected void onPause() {
		super.onPause();
		Logger.log("FindLockActivity Notvisible");
		visible = false;
		// Paired with enableForegroundDispatch in onResume.
		lockHelper.disableForegroundDispatch();
	}


	protected void onResume() {
		super.onResume();
		Logger.log("FindLockActivity visible");
		visible = true;
		getApp().visitResumePending = false;
		lockHelper.enableForegroundDispatch();
		// Runs after foreground dispatch is enabled, then clears the flag so that later resumes do
		// not search again.
		if (this.startSearchRequested == true) {
			startDiscovery();
			// reset request flag
			startSearchRequested = false;
		}
		// check signatures
		if (!this.signaturesLoaded) {
			// A line without ';' throws ArrayIndexOutOfBounds, which the outer catch absorbs, so
			// the entries read before it are kept and the flag stays false.
			File root2 = Environment.getExternalStorageDirectory();
			String filename2 = "signatures.txt";
			File gpxfile2 = new File(root2, filename2);

			try {

				FileInputStream fstream = new FileInputStream(gpxfile2);
				try {
				// Get the object of DataInputStream
				DataInputStream in = new DataInputStream(fstream);
				BufferedReader br = new BufferedReader(new InputStreamReader(in));
				String strLine;
				//Read File Line By Line
				while ((strLine = br.readLine()) != null) {

					String[] split = strLine.split(";");
					signatures.put(split[0], split[1]);
				}
				//Close the input stream
				in.close();
				this.signaturesLoaded = true;
				} finally {
					fstream.close();
				}
			} catch (Exception e) {
			}
		}

		// Fields are stored in reverse order from the file: the second field is the key and the
		// first is the value.
		if (!this.serialsLoaded) {
			File root3 = Environment.getExternalStorageDirectory();
			String filename3 = "serialBtnumber.txt";
			File seriaLfile = new File(root3, filename3);

			try {
				FileInputStream fstream = new FileInputStream(seriaLfile);
				try {
				// Get the object of DataInputStream
				DataInputStream in = new DataInputStream(fstream);
				BufferedReader br = new BufferedReader(new InputStreamReader(in));
				String strLine;
				//Read File Line By Line
				while ((strLine = br.readLine()) != null) {

					String[] split = strLine.split(";");
					serialNumbers.put(split[1], split[0]);
				}
				//Close the input stream
				in.close();
				this.serialsLoaded = true;
				} finally {
					fstream.close();
				}
			} catch (Exception e) {
			}
		}

		// Loaded after signatures.txt, so for a key found in both files, the value from this file
		// replaces the earlier one.
		if (!this.upgradedLoaded) {
			File root4 = Environment.getExternalStorageDirectory();
			String filename4 = "UppgradedFile.txt";
			File upgradedLogFile = new File(root4, filename4);

			try {

				FileInputStream fstream = new FileInputStream(upgradedLogFile);
				try {
				// Get the object of DataInputStream
				DataInputStream in = new DataInputStream(fstream);
				BufferedReader br = new BufferedReader(new InputStreamReader(in));
				String strLine;
				//Read File Line By Line
				while ((strLine = br.readLine()) != null) {

					String[] split = strLine.split(";");
					// Skips blank lines and lines without ';' instead of ending the whole load.
					if (split.length < 2) {
						continue;
					}
					signatures.put(split[0], split[1]);
					if ( upgradedLocks != null && !upgradedLocks.contains(split[0])) {
						upgradedLocks.add(split[0]);
					}
				}
				//Close the input stream
				in.close();
				this.upgradedLoaded = true;
				} finally {
					fstream.close();
				}
			} catch (Exception e) {
			}
		}

	}


	/**
	 * Created when the activity is constructed, so it already exists when onCreate registers it.
	 */
	private final BroadcastReceiver receiver = new FoundLockReceiver(this);

}
