/*
 * Pairs the bytes of one command with the characteristic they are written to. The receiver writes
 * these two fields when the request reaches the head of the activity's request queue.
 */
package unnamed;

import android.bluetooth.BluetoothGattCharacteristic;

import se.evvitor.sttmobile.ble.ConfigurationActivity;

public final class GattWriteRequest {

    private ConfigurationActivity activity;

    /**
     * Characteristic written in request.
     */
    public BluetoothGattCharacteristic characteristic;

    /**
     * Value written in request.
     */
    public byte[] value;

    public GattWriteRequest(ConfigurationActivity activity, BluetoothGattCharacteristic characteristic, byte[] value) {
        this.characteristic = characteristic;
        this.value = value;
    }
}
