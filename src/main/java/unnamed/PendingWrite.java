package unnamed;

import android.bluetooth.BluetoothGattCharacteristic;

import se.evvitor.sttmobile.ble.LockChainActivity;

/**
 * Pending write message helper class.
 *
 */
public final class PendingWrite {

    /**
     * The activity.
     */
    private LockChainActivity activity;

    /**
     * The characteristic.
     */
    public BluetoothGattCharacteristic characteristic;

    /**
     * The value.
     */
    public byte[] value;

    /**
     * Instantiates a new pending write helper object.
     *
     * @param activity the activity.
     * @param characteristic the characteristic.
     * @param value the value.
     */
    public PendingWrite(LockChainActivity activity,
            BluetoothGattCharacteristic characteristic,
            byte[] value) {
        // Only the reference is stored, so later changes the caller makes to the array show up in
        // value.
        this.characteristic = characteristic;
        this.value = value;
    }
}
