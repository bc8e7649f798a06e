/*
 * Holds one status reading from a lock, decoded from a raw byte array. readValues fills the public
 * int fields from fixed byte offsets, and toString prints most of them as CRLF-separated lines.
 * The constants give names to the values found in the status, warnings, battery_state and
 * authentication fields. status and battery_state start at -1, so an object that readValues has
 * not yet filled can be told apart from one that decoded a zero.
 */
package se.evvitor.sttmobile.ble.data;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothGattCharacteristic;

import java.io.Serializable;

import unnamed.LockUtils;

public class BleConfigurationValues implements Serializable {

    private static final long serialVersionUID = 5869546470492803217L;

    public static final int APP_LOCKING_STATUS_OK = 0;
    public static final int APP_LOCKING_STATUS_ENGAGE_FAILED = 1;
    public static final int APP_LOCKING_STATUS_DISENGAGE_FAILED = 2;
    public static final int APP_LOCKING_STATUS_EXECUTE_FAILED = 3;
    public static final int APP_LOCKING_STATUS_LOST_PRESSURE = 4;
    public static final int APP_LOCKING_STATUS_BAD_REQUEST = 5;
    public static final int APP_LOCKING_STATUS_BATTERY_DEAD = 6;
    public static final int APP_LOCKING_STATUS_MISSING_COG = 7;
    public static final int APP_LOCKING_STATUS_SECURE_LOCK_FAILED = 8;
    public static final int APP_LOCKING_STATUS_CALIBRATION_FAILED = 9;
    public static final int APP_LOCKING_STATUS_LATCH_OPEN = 10;
    public static final int APP_LOCKING_STATUS_DOOR_OPEN = 11;

    /**
     * The warning values are single bits and can be present together; for example, warnings equal
     * to 0x03 carries both the collision bit and the lost-pressure bit.
     */
    public static final int APP_LOCKING_WARN_COLLISION = 0x01;
    public static final int APP_LOCKING_WARN_LOST_PRESSURE = 0x02;

    public static final int BATTERY_STATE_GOOD = 0x00;
    public static final int BATTERY_STATE_LOW = 0x01;
    public static final int BATTERY_STATE_CRITICAL = 0x02;
    public static final int BATTERY_STATE_DEAD = 0x03;

    public static final int AUTHENTICATION_RESULT_INVALID_KEY = 0x00;
    public static final int AUTHENTICATION_RESULT_OK = 0x01;
    public static final int AUTHENTICATION_RESULT_INVALID_SECRET = 0x02;

    /**
     * -1 stays in these two fields until readValues overwrites them; the remaining fields default
     * to 0.
     */
    public int status = -1;
    public int battery_state = -1;
    public int temperature;
    public int warnings;
    public int batteryVoltage_mv;
    public int energyUsage_uAh;

    /**
     * Each field sits at a fixed offset in values: status at 0, battery_state at 1, temperature at
     * 2, warnings at 3, voltage at bytes 4 and 5, and energy at bytes 6 and 7. The array must
     * therefore hold at least 8 bytes, and moving any offset shifts every field that follows it.
     */
    @TargetApi(18)
    public void readValues(byte[] values) {
        status = LockUtils.readValue(BluetoothGattCharacteristic.FORMAT_UINT8, 0, values);
        battery_state = LockUtils.readValue(BluetoothGattCharacteristic.FORMAT_UINT8, 1, values);
        // Temperature is the only signed field, so a byte such as 0xF6 decodes as a negative
        // reading rather than as 246.
        temperature = LockUtils.readValue(BluetoothGattCharacteristic.FORMAT_SINT8, 2, values);
        warnings = LockUtils.readValue(BluetoothGattCharacteristic.FORMAT_UINT8, 3, values);
        batteryVoltage_mv = LockUtils.readValue(BluetoothGattCharacteristic.FORMAT_UINT16, 4, values);
        energyUsage_uAh = LockUtils.readValue(BluetoothGattCharacteristic.FORMAT_UINT16, 6, values);
    }

    /**
     * warnings is left out of this text, so a reading that differs only in its warning bits prints
     * the same.
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();

        sb.append("status: ").append(String.valueOf(status)).append("\r\n");
        sb.append("battery_state: ").append(String.valueOf(battery_state)).append("\r\n");
        sb.append("temperature: ").append(String.valueOf(temperature)).append("\r\n");
        sb.append("batteryVoltage_mv: ").append(String.valueOf(batteryVoltage_mv)).append("\r\n");
        sb.append("energyUsage_uAh: ").append(String.valueOf(energyUsage_uAh)).append("\r\n");

        return sb.toString();
    }
}
