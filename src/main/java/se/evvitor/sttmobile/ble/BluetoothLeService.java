package se.evvitor.sttmobile.ble;

import android.annotation.TargetApi;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import java.util.UUID;

import unnamed.BleConstants;
import unnamed.BleGattCallback;
import unnamed.LocalBinder;
import unnamed.MessageLog;

/**
 * Bound service that holds the GATT connection to one BLE lock. GATT events come back through
 * BleGattCallback and are sent on as com.example.bluetooth.le.* broadcasts; data comes with
 * EXTRA_DATA (the value) and CHAR_UUID_DATA (the characteristic UUID, lower case).
 */
@TargetApi(18)
public class BluetoothLeService extends Service {

    public static final String ACTION_GATT_CONNECTED = "com.example.bluetooth.le.ACTION_GATT_CONNECTED";
    public static final String ACTION_GATT_DISCONNECTED = "com.example.bluetooth.le.ACTION_GATT_DISCONNECTED";
    public static final String ACTION_GATT_SERVICES_DISCOVERED = "com.example.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED";
    public static final String ACTION_DATA_AVAILABLE = "com.example.bluetooth.le.ACTION_DATA_AVAILABLE";
    public static final String ACTION_WRITE_SUCCESS = "com.example.bluetooth.le.ACTION_WRITE_SUCCESS";
    public static final String ACTION_DESCRIPTOR_SUCCESS = "com.example.bluetooth.le.ACTION_DESCRIPTOR_SUCCESS";
    public static final String ACTION_READ_FAIL = "com.example.bluetooth.le.ACTION_READ_FAIL";
    public static final String EXTRA_DATA = "com.example.bluetooth.le.EXTRA_DATA";
    public static final String CHAR_UUID_DATA = "com.example.bluetooth.le.CHAR_UUID_DATA";

    /**
     * Whether a connection that drops with GATT_ERROR (133) is retried once in the background.
     * Each connect() arms it again; BleGattCallback clears it when it retries.
     */
    private static boolean backgroundConnect = true;

    private final IBinder binder = new LocalBinder(this);
    private BluetoothManager bluetoothManager;
    private BluetoothAdapter bluetoothAdapter;
    private String deviceAddress;
    private BluetoothGatt gatt;

    public static boolean isBackgroundConnectEnabled() {
        return backgroundConnect;
    }

    public static void setBackgroundConnect(boolean enabled) {
        backgroundConnect = enabled;
    }

    public static void broadcastUpdate(BluetoothLeService service, String action) {
        service.sendBroadcast(new Intent(action));
    }

    public static void broadcastUpdate(BluetoothLeService service, String action, BluetoothGattCharacteristic characteristic) {
        Intent intent = new Intent(action);
        intent.putExtra(EXTRA_DATA, characteristic.getValue());
        intent.putExtra(CHAR_UUID_DATA, characteristic.getUuid().toString());
        service.sendBroadcast(intent);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // The activities close the connection in onDestroy; this covers an unbind without it.
        close();
        return super.onUnbind(intent);
    }

    /**
     * Looks up the Bluetooth adapter. Returns false when the device has none.
     */
    public boolean initialize() {
        if (bluetoothManager == null) {
            bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
            if (bluetoothManager == null) {
                MessageLog.log("Unable to initialize BluetoothManager.");
                return false;
            }
        }
        bluetoothAdapter = bluetoothManager.getAdapter();
        if (bluetoothAdapter == null) {
            MessageLog.log("Unable to obtain a BluetoothAdapter.");
            return false;
        }
        return true;
    }

    /**
     * Connects to the GATT server of the device. The result comes later as ACTION_GATT_CONNECTED
     * or ACTION_GATT_DISCONNECTED. An open connection to the same address is reconnected.
     */
    public boolean connect(String address) {
        if (bluetoothAdapter == null || address == null) {
            MessageLog.log("BluetoothAdapter not initialized or unspecified address.");
            return false;
        }
        backgroundConnect = true;
        if (gatt != null && address.equals(deviceAddress)) {
            MessageLog.log("Trying to use an existing BluetoothGatt for connection.");
            return gatt.connect();
        }
        BluetoothDevice device = bluetoothAdapter.getRemoteDevice(address);
        if (device == null) {
            MessageLog.log("Device not found. Unable to connect.");
            return false;
        }
        if (gatt != null) {
            gatt.close();
        }
        gatt = device.connectGatt(this, false, new BleGattCallback(this));
        deviceAddress = address;
        MessageLog.log("Trying to create a new connection to " + address);
        return gatt != null;
    }

    public void disconnect() {
        if (gatt == null) {
            MessageLog.log("BluetoothGatt not initialized");
            return;
        }
        gatt.disconnect();
    }

    /**
     * Releases the GATT connection; a later connect starts a new one.
     */
    public void close() {
        if (gatt == null) {
            return;
        }
        gatt.close();
        gatt = null;
    }

    public void discoverServices() {
        if (gatt != null) {
            gatt.discoverServices();
        }
    }

    /**
     * The discovered service with this UUID, or null when not connected or not found.
     */
    public BluetoothGattService getGattService(String uuid) {
        if (gatt == null) {
            return null;
        }
        return gatt.getService(UUID.fromString(uuid));
    }

    public void readCharacteristic(BluetoothGattCharacteristic characteristic) {
        if (gatt == null) {
            MessageLog.log("BluetoothGatt not initialized");
            return;
        }
        gatt.readCharacteristic(characteristic);
    }

    public void writeCharacteristic(BluetoothGattCharacteristic characteristic, byte[] value) {
        if (gatt == null) {
            MessageLog.log("BluetoothGatt not initialized");
            return;
        }
        characteristic.setValue(value);
        gatt.writeCharacteristic(characteristic);
    }

    /**
     * Turns notifications on or off, locally and in the lock's client configuration descriptor;
     * the descriptor write is reported as ACTION_DESCRIPTOR_SUCCESS.
     */
    public void setCharacteristicNotification(BluetoothGattCharacteristic characteristic, boolean enabled) {
        if (gatt == null) {
            MessageLog.log("BluetoothGatt not initialized");
            return;
        }
        gatt.setCharacteristicNotification(characteristic, enabled);
        writeConfigDescriptor(characteristic, enabled ? BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
                : BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
    }

    /**
     * Writes "notifications on" to the characteristic's client configuration descriptor.
     */
    public void writeDescriptor(BluetoothGattCharacteristic characteristic) {
        if (gatt == null) {
            MessageLog.log("BluetoothGatt not initialized");
            return;
        }
        writeConfigDescriptor(characteristic, BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
    }

    private void writeConfigDescriptor(BluetoothGattCharacteristic characteristic, byte[] value) {
        BluetoothGattDescriptor descriptor = characteristic.getDescriptor(UUID.fromString(BleConstants.CLIENT_CONFIG_DESCRIPTOR_UUID));
        if (descriptor != null) {
            descriptor.setValue(value);
            gatt.writeDescriptor(descriptor);
        }
    }
}
