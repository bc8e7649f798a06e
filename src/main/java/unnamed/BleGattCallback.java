/*
 * Turns BluetoothGatt callbacks into broadcasts sent through the owning BluetoothLeService, which
 * GattEventReceiver then acts on. Connection changes, discovered services, descriptor writes,
 * characteristic writes, reads and notifications each map to their own action, with the
 * characteristic passed along. Failures are mostly only logged. The exceptions are a failed
 * service discovery, which is retried at once, and a failed read, which is broadcast so the
 * receiver can move on to another device. A status 133 disconnect is retried once with
 * gatt.connect while background connect is enabled.
 */
package unnamed;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;

import se.evvitor.sttmobile.ble.BluetoothLeService;

public final class BleGattCallback extends BluetoothGattCallback {

    /**
     * Sends the broadcasts and restarts service discovery after a failure.
     */
    private BluetoothLeService service;

    public BleGattCallback(BluetoothLeService service) {
        this.service = service;
    }

    @Override
    public final void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
        // Intermediate states such as connecting or disconnecting fall through both branches and
        // are ignored.
        if (newState == BluetoothProfile.STATE_CONNECTED) {
            BluetoothLeService.broadcastUpdate(service, "com.example.bluetooth.le.ACTION_GATT_CONNECTED");
            MessageLog.log("Connected to GATT server.");
        } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
            // 133 is GATT_ERROR
            if (status == 133 && BluetoothLeService.isBackgroundConnectEnabled()) {
                MessageLog.log("Got status " + status + " GATT_ERROR, trying background connect");
                // Reconnects with the same BluetoothGatt object and then clears the flag. A second
                // 133 in a row therefore takes the else branch and is reported as an ordinary
                // disconnect.
                gatt.connect();
                BluetoothLeService.setBackgroundConnect(false);
            } else {
                MessageLog.log("Disconnected from GATT server.");
                BluetoothLeService.broadcastUpdate(service, "com.example.bluetooth.le.ACTION_GATT_DISCONNECTED");
            }
        }
    }

    @Override
    public final void onServicesDiscovered(BluetoothGatt gatt, int status) {
        if (status == BluetoothGatt.GATT_SUCCESS) {
            MessageLog.log("ACTION_GATT_SERVICES_DISCOVERED");
            BluetoothLeService.broadcastUpdate(service, "com.example.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED");
        } else {
            MessageLog.log("onServicesDiscovered received: " + status);
            MessageLog.log("TRY AGAIN");
            // Each failed discovery immediately starts another one. The receiver's discovery
            // timeout, message 16, still applies while these retries run.
            service.discoverServices();
        }
    }

    @Override
    public final void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
        if (status == BluetoothGatt.GATT_SUCCESS) {
            MessageLog.log("BluetoothGatt.GATT_SUCCESS: " + descriptor.getUuid().toString());

            // The extra carries the UUID of the characteristic that owns the descriptor, not the
            // descriptor's own UUID. The receiver uses this broadcast to drop the head of its
            // characteristic queue.
            Intent intent = new Intent("com.example.bluetooth.le.ACTION_DESCRIPTOR_SUCCESS");
            intent.putExtra("com.example.bluetooth.le.CHAR_UUID_DATA", descriptor.getCharacteristic()
                .getUuid().toString());
            service.sendBroadcast(intent);
        } else {
            MessageLog.log("onDescriptorWrite status: " + status);
        }
    }

    @Override
    public final void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status)
    {
        if (status == BluetoothGatt.GATT_SUCCESS) {
            MessageLog.log("write success");

            // The receiver answers this broadcast by removing the confirmed request from its queue
            // and writing the next one.
            BluetoothLeService.broadcastUpdate(service, "com.example.bluetooth.le.ACTION_WRITE_SUCCESS",
                characteristic);
        } else {
            // No broadcast is sent here, so the receiver's request queue does not advance after a
            // failed write.
            MessageLog.log("Write failure: " + status);
        }
    }

    @Override
    public final void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status)
    {
        if (status == BluetoothGatt.GATT_SUCCESS) {
            MessageLog.log("onCharacteristicRead" + characteristic.getUuid().toString());

            BluetoothLeService.broadcastUpdate(service, "com.example.bluetooth.le.ACTION_DATA_AVAILABLE",
                    characteristic);
        } else {
            // A failed read is reported with the characteristic UUID. The receiver reacts by
            // disconnecting and trying the next address in its device list.
            Intent intent = new Intent("com.example.bluetooth.le.ACTION_READ_FAIL");
            intent.putExtra("com.example.bluetooth.le.CHAR_UUID_DATA", characteristic.getUuid().toString());
            service.sendBroadcast(intent);
        }
    }

    @Override
    public final void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        MessageLog.log("onCharacteristicChanged" + characteristic.getUuid().toString());

        // Notifications use the same action as successful reads, so the receiver parses both the
        // same way.
        BluetoothLeService.broadcastUpdate(service, "com.example.bluetooth.le.ACTION_DATA_AVAILABLE", characteristic);
    }
}
