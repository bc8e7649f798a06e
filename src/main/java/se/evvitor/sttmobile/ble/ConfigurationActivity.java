/*
 * Runs a Bluetooth LE configuration session in one of two modes, chosen by the action extra of the
 * launching intent. In scan mode it takes the first address from a passed device list; in
 * provisioning mode it takes a lock address and a GenericValues payload. onCreate binds
 * BluetoothLeService, registers a receiver for GATT broadcasts and arms an overall timeout. The
 * handler, service connection, receiver and scan callback are separate classes that drive the
 * session through the static accessors. GATT reads and writes are serialised through two queues,
 * and finishWithResult returns the action and a status to the caller as RESULT_CANCELED.
 */
package se.evvitor.sttmobile.ble;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Message;
import android.widget.Button;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.Queue;

import se.evvitor.sttmobile.R;
import se.evvitor.sttmobile.ble.data.GenericValues;

import unnamed.ConfigurationHandler;
import unnamed.ConfigurationServiceConnection;
import unnamed.DeviceScanCallback;
import unnamed.GattEventReceiver;
import unnamed.GattWriteRequest;
import unnamed.LockUtils;
import unnamed.MessageLog;

@TargetApi(18)
public class ConfigurationActivity extends Activity {

    /**
     * Delays in milliseconds before the scan, connect and overall timeout messages reach the
     * handler. The overall timeout is armed in onCreate and removed in finishWithResult.
     */
    private static final long scanTimeoutMillis = 8000;
    private static final long connectTimeoutMillis = 7000;
    private static final long overallTimeoutMillis = 16000;

    /**
     * In scan mode, its first entry is removed and used as the device address.
     */
    public static String deviceListExtraKey = "listOftunstalldevices";
    private static String actionExtraKey = "configurationaction";

    /**
     * Possible values of the action extra. A missing extra reads as 0, which matches neither
     * value, so onCreate then sets no address, values or progress dialog.
     */
    private static int scanAction = 27;
    private static int provisionAction = 28;

    private static String valuesExtraKey = "configurationValues";
    private static String statusExtraKey = "configurationStatus";

    private BluetoothAdapter bluetoothAdapter;
    private String deviceAddress;
    /**
     * Guards against starting a second scan and a second scan timeout while one is already
     * running.
     */
    private boolean scanning;

    public BluetoothLeService bluetoothService;

    /**
     * The head is the characteristic currently being read. enqueueCharacteristic starts a read
     * only when this queue was empty, so whoever removes the head must start the next read.
     */
    public Queue<BluetoothGattCharacteristic> characteristicQueue = new LinkedList<> ();
    /**
     * Holds GattWriteRequest items. A write starts only when the request is the only one queued
     * and no reads are pending.
     */
    private Queue requestQueue = new LinkedList<> ();

    private BluetoothGattCharacteristic pendingCharacteristic;

    public ArrayList<String> deviceList = new ArrayList<> ();

    public ProgressDialog progressDialog = null;

    public Intent intent = null;

    public GenericValues defaultValues = new GenericValues();

    private GenericValues values;
    private int action;

    private Button retryButton;
    private Button cancelButton;

    /**
     * Codes of messages posted to handler; the timeout codes are sent delayed by the constants
     * above.
     */
    private static final int scanTimeoutMessage = 6;
    private static final int writeMessage = 9;
    private static final int readMessage = 10;
    private static final int connectTimeoutMessage = 14;
    private static final int overallTimeoutMessage = 15;
    private static final int descriptorMessage = 16;
    private final ConfigurationHandler handler = new ConfigurationHandler(this);
    private final ServiceConnection serviceConnection = new ConfigurationServiceConnection(this);

    private final BroadcastReceiver gattReceiver = new GattEventReceiver(this);

    private BluetoothAdapter.LeScanCallback scanCallback = new DeviceScanCallback(this);

    /**
     * These static accessors give the helper classes access to the activity's private state.
     */
    public static BluetoothGattCharacteristic setPendingCharacteristic(ConfigurationActivity activity, BluetoothGattCharacteristic aPendingCharacteristic)
    {
        activity.pendingCharacteristic = aPendingCharacteristic;
        return aPendingCharacteristic;
    }

    public static String setDeviceAddress(ConfigurationActivity activity, String aDeviceAddress)
    {
        activity.deviceAddress = aDeviceAddress;
        return aDeviceAddress;
    }

    public static BluetoothLeService getBluetoothService(ConfigurationActivity activity)
    {
        return activity.bluetoothService;
    }

    public static BluetoothLeService setBluetoothService(ConfigurationActivity activity, BluetoothLeService aBluetoothService)
    {
        activity.bluetoothService = aBluetoothService;
        return aBluetoothService;
    }

    /**
     * Reports status -1 whatever aStatus is.
     */
    public static void finishScan(ConfigurationActivity activity, int aStatus)
    {
        activity.finishWithResult(scanAction, -1);
    }

    /**
     * Only aStatus reaches the result; aCode is not passed on.
     */
    public static void finishProvisioning(ConfigurationActivity activity, int aCode, int aStatus)
    {
        activity.finishWithResult(provisionAction, aStatus);
    }

    /**
     * The 8000 ms timeout is queued before the scan starts, so scanTimeoutMessage reaches the
     * handler even if no device is ever reported.
     */
    public static void beginScan(ConfigurationActivity activity, boolean aFirstStart)
    {
        if (!activity.scanning) {
            Message message = activity.handler.obtainMessage(scanTimeoutMessage);
            activity.handler.sendMessageDelayed(message, scanTimeoutMillis);
            activity.scanning = true;
            activity.bluetoothAdapter.startLeScan(activity.scanCallback);
        }
    }

    public static int getAction(ConfigurationActivity activity)
    {
        return activity.action;
    }

    /**
     * Sets the flag to false whatever aScanning is and returns false, which lets beginScan start a
     * new scan.
     */
    public static boolean clearScanning(ConfigurationActivity activity, boolean aScanning)
    {
        activity.scanning = false;
        return false;
    }

    public static BluetoothAdapter getBluetoothAdapter(ConfigurationActivity activity)
    {
        return activity.bluetoothAdapter;
    }

    public static BluetoothAdapter.LeScanCallback getScanCallback(ConfigurationActivity activity)
    {
        return activity.scanCallback;
    }

    public static ConfigurationHandler getHandler(ConfigurationActivity activity)
    {
        return activity.handler;
    }

    public static BluetoothGattCharacteristic getPendingCharacteristic(ConfigurationActivity activity)
    {
        return activity.pendingCharacteristic;
    }

    public static GenericValues getValues(ConfigurationActivity activity)
    {
        return activity.values;
    }

    public static String getDeviceAddress(ConfigurationActivity activity)
    {
        return activity.deviceAddress;
    }

    public static Queue<BluetoothGattCharacteristic> getCharacteristicQueue(ConfigurationActivity activity)
    {
        return activity.characteristicQueue;
    }

    public static Queue getRequestQueue(ConfigurationActivity activity)
    {
        return activity.requestQueue;
    }

    /**
     * Arms the 7000 ms connect timeout before connecting, so a connection that never reports back
     * still produces connectTimeoutMessage.
     */
    public static void startConnect(ConfigurationActivity activity)
    {
        Message message2 = activity.handler.obtainMessage(connectTimeoutMessage);
        activity.handler.sendMessageDelayed(message2, connectTimeoutMillis);
        MessageLog.log("connect to mDeviceAddress" + activity.deviceAddress);
        activity.bluetoothService.connect(activity.deviceAddress);
    }

	@Override
	protected void onDestroy() {
		// Stops the scan before teardown so the scan callback no longer runs against this
		// activity.
		if (scanning) {
			setLeScanning(false);
		}
		// Drops every pending timeout so none reaches the handler after destruction.
		handler.removeCallbacksAndMessages(null);
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		super.onDestroy();
		// Releases the receiver and the service binding made in onCreate; the service is closed
		// before it is unbound.
		unregisterReceiver(gattReceiver);
		if(bluetoothService != null) {
			bluetoothService.close();
		}
		unbindService(serviceConnection);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		intent = getIntent();
		// If this was a scan activity
		action = intent.getIntExtra(actionExtraKey, 0);
		if(action == scanAction)
		{
			// Scan intents must carry this list. For example, a list of [A, B] makes deviceAddress
			// A and leaves [B] in deviceList.
			deviceList = intent.getStringArrayListExtra(deviceListExtraKey);
			progressDialog =ProgressDialog.show(this, "", getText(R.string.scan), true);
            if (!deviceList.isEmpty()) {
                deviceAddress = deviceList.remove(0);
            }
		}
		// If this was a provisioning activity
		else if(action == provisionAction)
		{
			deviceAddress = intent.getStringExtra(LockUtils.lockAddressKey);
			values = (GenericValues)intent.getSerializableExtra(valuesExtraKey);
			progressDialog =ProgressDialog.show(this, "", getText(R.string.provisionwait), true);
		}
		// The adapter is needed later by the scan methods; binding completes asynchronously
		// through serviceConnection.
		bluetoothAdapter = ((BluetoothManager) getSystemService(BLUETOOTH_SERVICE)).getAdapter();
		bindService(new Intent(ConfigurationActivity.this,
				BluetoothLeService.class), serviceConnection, BIND_AUTO_CREATE);
		registerReceiver(gattReceiver, createGattIntentFilter());
        // Armed in both modes; finishWithResult is the only place it is removed.
        Message message5 = handler.obtainMessage(overallTimeoutMessage);
        handler.sendMessageDelayed(message5, overallTimeoutMillis);
	}

	/**
	 * Uses -1 as the status.
	 */
	private void finishWithResult(int anAction)
	{
		finishWithResult(anAction, -1);
	}
    
	private void finishWithResult(int anAction, int aResult)
	{
        // progressDialog is null when the action matched neither mode, and this catch also absorbs
        // the exception that dismissing it would then throw.
        try {
            progressDialog.dismiss();
        } catch (Exception e) {
        }

        // Normally the launching intent, so its existing extras travel back with the result.
        if (intent == null) {
            intent = new Intent();
        }
        intent.putExtra(actionExtraKey, anAction);
		intent.putExtra(statusExtraKey, aResult);
        // Only the overall timeout is cancelled here; onDestroy clears the remaining messages.
        handler.removeMessages(overallTimeoutMessage);
        // The result code is RESULT_CANCELED in every case, so callers must read the action and
        // status extras.
        setResult(RESULT_CANCELED, intent);
		finish();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	@Override
	protected void onResume() {
		super.onResume();
	}
	@Override
	public void onBackPressed() 
	{
		super.onBackPressed();
	}
	
	/**
	 * GattEventReceiver is delivered only these seven actions.
	 */
	private static IntentFilter createGattIntentFilter()
	{
		final IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.example.bluetooth.le.ACTION_GATT_CONNECTED");
		intentFilter.addAction("com.example.bluetooth.le.ACTION_GATT_DISCONNECTED");
		intentFilter.addAction("com.example.bluetooth.le.ACTION_DATA_AVAILABLE");
		intentFilter.addAction("com.example.bluetooth.le.ACTION_WRITE_SUCCESS");
		intentFilter.addAction("com.example.bluetooth.le.ACTION_READ_FAIL");
		intentFilter.addAction("com.example.bluetooth.le.ACTION_DESCRIPTOR_SUCCESS");
		intentFilter.addAction("com.example.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED");
		return intentFilter;
	}

    /**
     * Example: with an empty queue, adding c1 makes the size 1, so notification is enabled and c1
     * is read; adding c2 then makes the size 2, so c2 waits.
     */
    public final void enqueueCharacteristic(BluetoothGattCharacteristic characteristic) {
        characteristicQueue.add(characteristic);
        if (characteristicQueue.size() == 1) {
            bluetoothService.setCharacteristicNotification(characteristic, true);
            bluetoothService.readCharacteristic(characteristic);
        }
    }

    public final void enqueueRequest(GattWriteRequest request) {
        requestQueue.add(request);
        // Waits while reads are pending, so writes start only after the characteristic queue
        // drains.
        if (requestQueue.size() == 1 && characteristicQueue.size() == 0) {
            bluetoothService.writeCharacteristic(request.characteristic, request.value);
        }
    }

	private void connectToDevice()
	{
		// Same steps as startConnect, for calls from inside the class.
		Message message2 = handler.obtainMessage(connectTimeoutMessage);
		handler.sendMessageDelayed(message2, connectTimeoutMillis);
		MessageLog.log("connect to mDeviceAddress" + deviceAddress);
		bluetoothService.connect(deviceAddress);
	}
	
	// Start or stop the LE scan
	private void setLeScanning(boolean aScanning) {
		// True starts a scan only if none is running; false always clears the flag and stops the
		// scan.
		if (aScanning) {
			if (!scanning) {
				Message message = handler.obtainMessage(scanTimeoutMessage);
				handler.sendMessageDelayed(message, scanTimeoutMillis);
				scanning = true;
				bluetoothAdapter.startLeScan(scanCallback);
			}
		} else {
			scanning = false;
			bluetoothAdapter.stopLeScan(scanCallback);
		}
	}
}
