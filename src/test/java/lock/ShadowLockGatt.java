package lock;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.os.Handler;
import android.os.Looper;

import java.util.Arrays;
import java.util.UUID;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowBluetoothGatt;

/**
 * A GATT link to a BLE LockDevice: the lock's service (0x3000 with 0x3001 and 0x3002, each with a
 * notification descriptor), the app's characteristic writes handed to the lock, the lock's
 * notifications delivered on the main looper where the app enabled them.
 */
@Implements(BluetoothGatt.class)
public class ShadowLockGatt extends ShadowBluetoothGatt implements LockDevice.GattPeer {
    private static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    @RealObject
    private BluetoothGatt gatt;
    private final Handler main = new Handler(Looper.getMainLooper());
    private BluetoothGattService service;
    private LockDevice.GattSession session;
    private boolean descriptorPending;

    void attach(LockDevice lock) {
        service = new BluetoothGattService(UUID.fromString(LockDevice.SERVICE_UUID), BluetoothGattService.SERVICE_TYPE_PRIMARY);
        for (String uuid : new String[] {LockDevice.AUTH_UUID, LockDevice.COMMAND_UUID}) {
            BluetoothGattCharacteristic c = new BluetoothGattCharacteristic(UUID.fromString(uuid),
                    BluetoothGattCharacteristic.PROPERTY_READ | BluetoothGattCharacteristic.PROPERTY_WRITE
                            | BluetoothGattCharacteristic.PROPERTY_NOTIFY,
                    BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE);
            c.setValue(new byte[0]);
            c.addDescriptor(new BluetoothGattDescriptor(CCCD,
                    BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
            service.addCharacteristic(c);
        }
        addDiscoverableService(service);
        session = lock.openGatt(this);
        // the lock is in range, so the link comes up
        main.post(gatt::connect);
    }

    @Implementation
    protected boolean writeCharacteristic(BluetoothGattCharacteristic characteristic) {
        byte[] value = characteristic.getValue();
        boolean written = super.writeCharacteristic(characteristic);
        if (written && session != null && isConnected()) {
            session.onWrite(characteristic.getUuid().toString(), value == null ? new byte[0] : value.clone());
        }
        return written;
    }

    /** As on a phone, one descriptor write at a time: another while the first awaits its callback is refused. */
    @Implementation
    protected boolean writeDescriptor(BluetoothGattDescriptor descriptor) {
        if (descriptorPending) {
            return false;
        }
        descriptorPending = true;
        main.post(() -> {
            descriptorPending = false;
            getGattCallback().onDescriptorWrite(gatt, descriptor, BluetoothGatt.GATT_SUCCESS);
        });
        return true;
    }

    @Override
    public void notify(String characteristicUuid, byte[] value) {
        main.post(() -> {
            BluetoothGattCharacteristic c = service.getCharacteristic(UUID.fromString(characteristicUuid));
            if (isConnected() && Arrays.equals(c.getDescriptor(CCCD).getValue(), BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE)) {
                c.setValue(value);
                getGattCallback().onCharacteristicChanged(gatt, c, value);
            }
        });
    }

    @Override
    public void later(long millis, Runnable action) {
        main.postDelayed(action, millis);
    }

    @Override
    public void drop() {
        main.post(() -> {
            if (isConnected()) {
                gatt.disconnect();
            }
        });
    }
}
