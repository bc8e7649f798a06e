/*
 * Runs one Bluetooth LE session with a lock. onCreate reads the operation mode from the launching
 * intent, binds BluetoothLeService and registers a receiver for its GATT broadcasts. Unlock and
 * lock start a scan and a connect timeout, and connectToLock hands the address to the service.
 * Writes and characteristic reads go through two FIFO queues, so only one GATT operation is
 * started at a time. Pending timeouts are posted to a handler, and static accessors that take the
 * activity expose its private state to the helper objects built with it.
 */
package se.evvitor.sttmobile.ble;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanSettings;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.os.Vibrator;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

import se.evvitor.sttmobile.R;
import se.evvitor.sttmobile.activity.SttMobileActivity;
import se.jalrizo.mobile.lock.Lock;

import unnamed.LockChainServiceConnection;
import unnamed.GattBroadcastReceiver;
import unnamed.LeScanListener;
import unnamed.ScanResultListener;
import unnamed.LockChainHandler;
import unnamed.PendingWrite;
import unnamed.LockUtils;
import unnamed.MessageLog;

/**
 * Targets API 21 (Lollipop), but scanning still branches on SDK_INT and falls back to
 * BluetoothAdapter.startLeScan below 21.
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class LockChainActivity extends SttMobileActivity {

    /**
     * Holds one of the MODE_* values, taken from the intent in onCreate and overwritten by
     * startUnlock/startLock; 0 when the intent carries no operation.
     */
    private int mode = 0;
    private String command = "";
    /**
     * Characteristics waiting for notification setup and a read; only the head has had its request
     * issued, and while any are queued enqueueWrite holds writes back.
     */
    private Queue characteristicQueue =  new LinkedList();
    /**
     * Pending writes in order; enqueueWrite sends one straight away only when it is the sole
     * entry.
     */
    private Queue writeQueue =  new LinkedList();
    private BluetoothLeService service;
    /**
     * Target of every write; when null, sendLockData and sendPacket queue nothing.
     */
    public BluetoothGattCharacteristic characteristic = null;
    public BluetoothGattCharacteristic altCharacteristic = null;
    public BluetoothDevice device;

    public Lock lock;
    /**
     * Copied from the lock by sendLockData; sendPacket reads its first 16 bytes, so sendLockData
     * must run first.
     */
    public byte[] keyCode;
    private BluetoothAdapter bluetoothAdapter;
    public ProgressDialog progressDialog = null;

    private boolean connecting;
    private String lockAddress;
    private static String logTag;
    private Vibrator vibrator;
    private ArrayList deviceList;
    public int sizeLarge = 128;
    public int sizeMedium = 64;
    public int sizeSmall = 32;
    private boolean connected = false;
    public Intent intent = null;
    
    private boolean pendingNotify = false;//Boolean for start notification
    private boolean pendingFlag = false;//Boolean for writing a flag to the lock.
    private boolean pendingRead = false;//Boolean for reading a value from the lock.
    private boolean saveLog = false;
    private ByteArrayOutputStream dataBuffer;
    public File logFile = null; 

    //For messages
    private static final int SCAN_TIMEOUT_MSG = 6;
    /**
     * Message ids posted to handler as delayed timeouts or signals; onDestroy removes them all at
     * once.
     */
    private static final int CONNECT_TIMEOUT_MSG = 8;
    private static final int RETRY_MSG = 9;
    private static final int WRITE_TIMEOUT_MSG = 10;
    private static final int INIT_TIMEOUT_MSG = 11;
    private static final int NOTIFY_TIMEOUT_MSG = 12;
    private static final int DISCONNECT_MSG = 13;

    /**
     * TIMEOUT_MS and LONG_TIMEOUT_MS are both 30000 ms: one delays the init timeout, the other the
     * connect timeout.
     */
    private static final int TIMEOUT_MS = 30000;//30 second timeout
    /**
     * Built with this activity; timeout messages below are posted to it.
     */
    private final LockChainHandler handler = new LockChainHandler(this);

    private static final long SCAN_DURATION_MS = 15000;//15 seconds scan duration
    private static final long LONG_TIMEOUT_MS = 30000;//30 second timeout

    /**
     * FLAG_NONE (1) also serves as the id of the only dialog that onCreateDialog builds.
     */
    private static final int FLAG_NONE = 1;
    private static final int FLAG_OFF = 0;

    /**
     * Values 21 and 22 are the two set operations; read and set modes receive only an address in
     * the intent, not a Lock.
     */
    private static int MODE_UNLOCK = 1;
    private static int MODE_LOCK = 2;
    private static int MODE_READ = 3;
    private static int MODE_SET_ONE = 21;
    private static int MODE_SET_TWO = 22;

    //Used in intents when saving lock operation log
    public static String EXTRA_LOCK_OPERATION = "lockoperation";
    public static String EXTRA_BATTERY_OBJECT = "batteryobject";
    public static String EXTRA_SAVE_LOCK_LOG = "saveLockLog";
    // Other names the callers use for the same two extras.
    public static String EXTRA_OPERATION = EXTRA_LOCK_OPERATION;
    public static String EXTRA_BLE_OPERATION = EXTRA_LOCK_OPERATION;
    public static String operationKey = EXTRA_LOCK_OPERATION;
    public static String EXTRA_CONFIGURATION_VALUES = EXTRA_BATTERY_OBJECT;
    public static String EXTRA_BLE_CONFIGURATION = EXTRA_BATTERY_OBJECT;
    public static String configurationValuesKey = EXTRA_BATTERY_OBJECT;

    // Flag bits of the third byte of the read/set command (modes 3, 21 and 22).
    public final byte BYTE_SET_LOG = 0x01;
    public final byte BYTE_SET_OPERATIONS = 0x02;
    public final byte BYTE_BACKUP_CONFIGURATION = 0x04;

    private boolean scanning;

    private ScanSettings scanSettings;
    private List scanFilters;
    private BluetoothLeScanner leScanner;
    private ScanCallback scanCallback;
    private BluetoothAdapter.LeScanCallback leScanCallback;

    /**
     * Only the pre-Lollipop scan callback is made here; the API 21 callback, scanner and settings
     * are made in onCreate.
     */
    public LockChainActivity() {
        new ByteArrayOutputStream();
        leScanCallback = new LeScanListener(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setVisible(false);
        vibrator = (Vibrator)getSystemService(Context.VIBRATOR_SERVICE);

        // Posted before anything else, so the init timeout runs even if binding or scanning never
        // completes; onDestroy removes it.
        Message m = handler.obtainMessage(INIT_TIMEOUT_MSG);
        handler.sendMessageDelayed(m, TIMEOUT_MS);

        final BluetoothManager bluetoothManager = (BluetoothManager)getSystemService(Context.BLUETOOTH_SERVICE);
        bluetoothAdapter = bluetoothManager.getAdapter();
        // leScanner and scanCallback exist only on API 21 and up, which matches the SDK_INT
        // branches in setScanActive and stopScan.
        if (Build.VERSION.SDK_INT >= 21) {//When Android version 5 is used
            scanCallback = new ScanResultListener(this, (byte) 0);
            leScanner = bluetoothAdapter.getBluetoothLeScanner();//returns BluetoothLeScanner
            // Low-latency mode with an empty filter list reports every nearby device quickly;
            // picking out the lock is left to the callback.
            scanSettings = new ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY).build();
            scanFilters = new ArrayList();
        }

        intent = getIntent();
        // An absent extra leaves mode at 0, which falls into the else branch and needs a Lock
        // extra.
        mode = intent.getIntExtra(EXTRA_LOCK_OPERATION, 0);
        saveLog = intent.getBooleanExtra(EXTRA_SAVE_LOCK_LOG, false);
        // For read and set modes a progress dialog with a mode-specific text is shown at once, and
        // the lock address comes as a plain string extra.
        if (mode == MODE_SET_ONE || mode == MODE_SET_TWO || mode == MODE_READ) {
            if (mode == MODE_SET_ONE) {
                progressDialog = ProgressDialog.show(this, "", getText(R.string.set_one), true);
            }
            else if (mode == MODE_SET_TWO) {
                progressDialog = ProgressDialog.show(this, "", getText(R.string.set_two), true);
            }
            else if (mode == MODE_READ) {
                progressDialog = ProgressDialog.show(this, "", getText(R.string.reading), true);
            }
            lockAddress = intent.getStringExtra(LockUtils.lockAddressKey);
        }
        else{//Means that lock object is transferred in the intent
            // The intent must carry a "Lock" extra; if it is missing, lock is null and reading
            // lockAddress throws.
            lock = (Lock)intent.getSerializableExtra("Lock");
            lockAddress = lock.lockAddress;
        }

        Intent gattServiceIntent = new Intent(this, BluetoothLeService.class);
        // BIND_AUTO_CREATE starts the service if needed; service stays null until
        // serviceConnection stores it through setService.
        bindService(gattServiceIntent, serviceConnection, BIND_AUTO_CREATE);
        // The receiver is registered here and unregistered in onDestroy, so both calls must stay
        // paired.
        registerReceiver(gattReceiver, buildGattFilter());
    }

    private void startUnlock() {
        // startLock does the same steps; they differ only in mode and the one-letter command later
        // read through getCommand.
        progressDialog = ProgressDialog.show(this, "", getText(R.string.inCommunicationWithLock), true);
        connecting = true;
        Message msg = handler.obtainMessage(CONNECT_TIMEOUT_MSG);
        // The connect timeout is separate from the 15 s scan timeout that setScanActive posts, so
        // a found lock still has up to 30 s to connect.
        handler.sendMessageDelayed(msg, LONG_TIMEOUT_MS);
        mode = MODE_UNLOCK;
        command = "u";
        setScanActive(true);
    }

    private void startLock() {
        progressDialog = ProgressDialog.show(this, "", getText(R.string.inCommunicationWithLock), true);
        connecting = true;
        Message msg = handler.obtainMessage(CONNECT_TIMEOUT_MSG);
        handler.sendMessageDelayed(msg, LONG_TIMEOUT_MS);
        mode = MODE_LOCK;
        command = "l";
        setScanActive(true);
    }

    /** Defines callbacks for service binding, passed to bindService() */
    private final ServiceConnection serviceConnection = new LockChainServiceConnection(this);

    /**
     * Lists the GATT action strings the receiver listens for; they must match the actions
     * BluetoothLeService broadcasts, or events never arrive.
     */
    private static IntentFilter buildGattFilter() {
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.example.bluetooth.le.ACTION_GATT_CONNECTED");
        intentFilter.addAction("com.example.bluetooth.le.ACTION_GATT_DISCONNECTED");
        intentFilter.addAction("com.example.bluetooth.le.ACTION_DATA_AVAILABLE");
        intentFilter.addAction("com.example.bluetooth.le.ACTION_WRITE_SUCCESS");
        intentFilter.addAction("com.example.bluetooth.le.ACTION_DESCRIPTOR_SUCCESS");
        intentFilter.addAction("com.example.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED");
        return intentFilter;
    }

    /** Receives GATT actions sent from BluetoothLeService */
    private final BroadcastReceiver gattReceiver = new GattBroadcastReceiver(this);

    @Override
    protected Dialog onCreateDialog(int id) {
        // Only id FLAG_NONE (1) builds the non-cancelable connection error alert; any other id
        // returns null.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        Dialog alertDialog = null;
        switch(id) {
            case FLAG_NONE: {
                builder.setMessage(getText(R.string.connectionError)).setCancelable(false);
                builder.setIcon(R.drawable.icon_toast);
                builder.setTitle(R.string.title);
                alertDialog = builder.create();
                alertDialog.setCanceledOnTouchOutside(false);
                break;
            }
        }
        return alertDialog;
    }

    //This method will connect to the specified device
    private void connectToLock() {
        // Needs service to be bound; before serviceConnection stores it, service is null and the
        // connect call throws.
        MessageLog.log("Connect to: " + lockAddress);
        service.connect(lockAddress);
    }

    @Override
    protected void onDestroy() {
        // Stops an active scan first, so no scan callback reaches an activity that is going away.
        if (scanning) {
            setScanActive(false);
        }
        // A null token removes every pending message, so no scan, connect, init or write timeout
        // fires after destruction.
        handler.removeCallbacksAndMessages(null);
        // Dismissed before super.onDestroy so the progress dialog is not left attached to a
        // destroyed window.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        super.onDestroy();
        MessageLog.log("ondestroy called");
        unregisterReceiver(gattReceiver);
        if (service != null) {
            // The GATT connection is closed before unbinding; service is null if binding never
            // completed.
            service.close();
        }
        unbindService(serviceConnection);
    }

    @Override
    public void onBackPressed() {//Override the onBackPressed to log when it is called
        super.onBackPressed();
        MessageLog.log("onBackPressed");
    }

    //Scans for the lock:
    private void setScanActive(boolean shouldBeActive) {
        if (shouldBeActive)	{
            // A second start while scanning does nothing, so it never posts a duplicate scan
            // timeout.
            if (!scanning) { // Stops scanning after a pre-defined scan period.
                Message msg = handler.obtainMessage(SCAN_TIMEOUT_MSG);
                handler.sendMessageDelayed(msg, SCAN_DURATION_MS);
                scanning = true;
                if (Build.VERSION.SDK_INT < 21) {
                    bluetoothAdapter.startLeScan(leScanCallback);
                }
                else{//When Android version 5 is used
                MessageLog.log("mLEScanner.startScan");
                    leScanner.startScan(scanFilters, scanSettings, scanCallback);
                }
            }
        }
        else {
            // Stopping calls stopScan even when no scan is running.
            scanning = false;
            stopScan();
        }
    }

    private void stopScan() {//Stops scanning for a lock
        if (Build.VERSION.SDK_INT < 21) {
            bluetoothAdapter.stopLeScan(leScanCallback);
        }
        else{//When Android version 5 is used
            leScanner.stopScan(scanCallback);
        }
    }

    /**
     * Example: with both queues empty, the first write makes writeQueue size 1 and goes out at
     * once; a second call makes size 2 and waits in the queue.
     */
    public final void enqueueWrite(PendingWrite pendingWrite) {
        writeQueue.add(pendingWrite);
        if (writeQueue.size() == 1 && characteristicQueue.size() == 0) {
            service.writeCharacteristic(pendingWrite.characteristic, pendingWrite.value);
        }
    }
    
    public final void sendLockData() {
        byte[] data = null;
        try {
            // If createLoginInfo throws, the stack trace is printed and data stays null.
            data = LockUtils.createLoginInfo(lock);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // lock must be set, which onCreate does only for modes other than read and set.
        this.keyCode = lock.lockKeyCode;
        
        if (characteristic != null) {
            enqueueWrite(new PendingWrite(this, characteristic, data));
        }
    }
    
    public final void sendPacket(byte[] data) {
        // Layout: bytes 0 to 15 are keyCode, bytes 16 onward are data; data longer than 16 bytes
        // overflows the 32-byte array and throws.
        byte[] packetKeyCode = new byte[32];
        System.arraycopy(keyCode, 0, packetKeyCode, 0, 16);
        // Example: a 4-byte data array fills bytes 16 to 19 and leaves 20 to 31 as zero before
        // hashing.
        System.arraycopy(data, 0, packetKeyCode, 16, data.length);
        packetKeyCode = LockUtils.sha256(packetKeyCode);
        byte[] key = new byte[16];
        // Only the first 16 bytes of the LockUtils.sha256 result are written, never the raw data.
        System.arraycopy(packetKeyCode, 0, key, 0, 16);
        if(characteristic != null)
            enqueueWrite(new PendingWrite(this, characteristic, key));
    }

    /**
     * Only the first queued characteristic triggers notification and read right away. Later ones
     * wait in characteristicQueue, and while any wait, enqueueWrite holds writes back.
     */
    public final void enqueueCharacteristic(BluetoothGattCharacteristic characteristic) {
        characteristicQueue.add(characteristic);
        // A size of 1 means nothing was in flight, so this characteristic's notification and read
        // start now.
        if (characteristicQueue.size() == 1) {
            service.setCharacteristicNotification(characteristic, true);
            service.readCharacteristic(characteristic);
        }
    }

    public static void appendToFile(byte[] data, File file) throws IOException {
        // Opens in append mode, so each call adds to the end of the file and creates it when
        // absent.
        FileOutputStream outStream = new FileOutputStream(file, true);
        outStream.write(data);
        outStream.close();
    }

    public static LockChainHandler getHandler(LockChainActivity activity) {
        return activity.handler;
    }

    public static BluetoothLeService getService(LockChainActivity activity) {
        return activity.service;
    }

    public static BluetoothLeService setService(LockChainActivity activity, BluetoothLeService service) {
        activity.service = service;
        return service;
    }

    public static String getLockAddress(LockChainActivity activity) {
        return activity.lockAddress;
    }

    /**
     * Returns writeQueue, the same queue that enqueueWrite fills.
     */
    public static Queue getCommandQueue(LockChainActivity activity) {
        return activity.writeQueue;
    }

    public static Queue getCharacteristicQueue(LockChainActivity activity) {
        return activity.characteristicQueue;
    }

    public static int getMode(LockChainActivity activity) {
        return activity.mode;
    }

    /**
     * Despite the name, it stores whatever mode is passed and returns it.
     */
    public static int clearMode(LockChainActivity activity, int mode) {
        activity.mode = mode;
        return mode;
    }

    public static String getCommand(LockChainActivity activity) {
        return activity.command;
    }

    public static boolean isSaveLog(LockChainActivity activity) {
        return activity.saveLog;
    }

    public static Vibrator getVibrator(LockChainActivity activity) {
        return activity.vibrator;
    }

    public static boolean isPendingNotify(LockChainActivity activity) {
        return activity.pendingNotify;
    }

    public static boolean setPendingNotify(LockChainActivity activity, boolean pending) {
        activity.pendingNotify = pending;
        return pending;
    }

    public static boolean isPendingRead(LockChainActivity activity) {
        return activity.pendingRead;
    }

    public static boolean setPendingRead(LockChainActivity activity, boolean pending) {
        activity.pendingRead = pending;
        return pending;
    }

    public static boolean isPendingFlag(LockChainActivity activity) {
        return activity.pendingFlag;
    }

    public static boolean setPendingFlag(LockChainActivity activity, boolean pending) {
        activity.pendingFlag = pending;
        return pending;
    }

    public static boolean isConnecting(LockChainActivity activity) {
        return activity.connecting;
    }

    public static boolean setConnecting(LockChainActivity activity, boolean connecting) {
        activity.connecting = connecting;
        return connecting;
    }

    public static boolean isConnected(LockChainActivity activity) {
        return activity.connected;
    }

    public static boolean setConnected(LockChainActivity activity, boolean connected) {
        activity.connected = connected;
        return connected;
    }

    public static boolean isScanning(LockChainActivity activity) {
        return activity.scanning;
    }

    /**
     * Only sets the flag; the scan itself keeps running unless stopScanning or
     * startScanning(false) is called.
     */
    public static boolean clearScanning(LockChainActivity activity, boolean scanning) {
        activity.scanning = scanning;
        return scanning;
    }

    /**
     * Passing false always calls stopScan, while passing true is ignored when a scan is already
     * running.
     */
    public static void startScanning(LockChainActivity activity, boolean active) {
        activity.setScanActive(active);
    }

    public static void stopScanning(LockChainActivity activity) {
        activity.stopScan();
    }

    public static void startUnlock(LockChainActivity activity) {
        activity.startUnlock();
    }

    public static void startLock(LockChainActivity activity) {
        activity.startLock();
    }

    public static void connectToDevice(LockChainActivity activity) {
        activity.connectToLock();
    }

    public static BluetoothAdapter getBluetoothAdapter(LockChainActivity activity) {
        return activity.bluetoothAdapter;
    }

    public static BluetoothLeScanner getLeScanner(LockChainActivity activity) {
        return activity.leScanner;
    }

    public static ScanCallback getScanCallback(LockChainActivity activity) {
        return activity.scanCallback;
    }

    public static BluetoothAdapter.LeScanCallback getLeScanCallback(LockChainActivity activity) {
        return activity.leScanCallback;
    }

}
