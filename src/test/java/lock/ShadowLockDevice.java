package lock;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothSocket;
import android.content.Context;

import java.io.IOException;
import java.util.UUID;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothSocket;

/**
 * Wires the app's Bluetooth calls to the stand-in locks (LockDevice): the insecure RFCOMM socket,
 * which Robolectric lacks, gets a LockDevice on its other end; a GATT connection to a BLE lock in
 * range comes up with the lock's service (ShadowLockGatt). Other addresses behave as absent devices.
 * Use with @Config(shadows = {ShadowLockDevice.class, ShadowLockGatt.class}).
 */
@Implements(BluetoothDevice.class)
public class ShadowLockDevice extends ShadowBluetoothDevice {
    @RealObject
    private BluetoothDevice device;

    @Implementation
    protected BluetoothSocket createInsecureRfcommSocketToServiceRecord(UUID uuid) throws IOException {
        // a new socket for each call (the Robolectric shadow hands out one shared socket)
        BluetoothSocket socket = Shadow.newInstanceOf(BluetoothSocket.class);
        ShadowBluetoothSocket shadow = Shadow.extract(socket);
        LockDevice lock = LockDevice.find(device.getAddress());
        if (lock != null && lock.inRange && !lock.ble) {
            lock.serve(shadow.getOutputStreamSink(), shadow.getInputStreamFeeder());
        } else {
            // no such device in range: connect() fails as on a phone
            shadow.setConnectException(new IOException("read failed, socket might closed or timeout, read ret: -1"));
            socket.close();
        }
        return socket;
    }

    @Implementation
    protected BluetoothGatt connectGatt(Context context, boolean autoConnect, BluetoothGattCallback callback) {
        BluetoothGatt gatt = super.connectGatt(context, autoConnect, callback);
        LockDevice lock = LockDevice.find(device.getAddress());
        if (lock != null && lock.inRange && lock.ble) {
            ((ShadowLockGatt) Shadow.extract(gatt)).attach(lock);
        }
        return gatt;
    }
}
