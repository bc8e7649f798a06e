/*
 * Holds one battery report decoded from a byte array. readValues fills the six int fields from
 * fixed offsets, and toString prints them one per line.
 */
package se.evvitor.sttmobile.ble.data;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothGattCharacteristic;
import android.os.Build;

import java.io.Serializable;

import unnamed.LockUtils;

public class BatteryValues implements Serializable {
	private static final long serialVersionUID = 5869546470492803217L;
	/**
	 * status and battery_state start at -1 and the other fields at 0 until readValues runs.
	 */
	public int status = -1, battery_state = -1, temperature, reserved, batteryVoltage_mv, energyUsage_uAh;
	
	/**
	 * Byte layout is one unsigned byte each at offsets 0, 1 and 3, a signed byte for temperature
	 * at 2, and two-byte unsigned values at 4 and 6, so eight bytes are read in all.
	 */
	@TargetApi(value = Build.VERSION_CODES.JELLY_BEAN_MR2)
	public void readValues(final byte[] data) {
		status = LockUtils.readValue(BluetoothGattCharacteristic.FORMAT_UINT8, 0, data);
		battery_state = LockUtils.readValue(BluetoothGattCharacteristic.FORMAT_UINT8, 1, data);
		temperature = LockUtils.readValue(BluetoothGattCharacteristic.FORMAT_SINT8, 2, data);
		reserved = LockUtils.readValue(BluetoothGattCharacteristic.FORMAT_UINT8, 3, data);
		batteryVoltage_mv = LockUtils.readValue(BluetoothGattCharacteristic.FORMAT_UINT16, 4, data);
		energyUsage_uAh = LockUtils.readValue(BluetoothGattCharacteristic.FORMAT_UINT16, 6, data);
	}

	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append("status: ").append(String.valueOf(status)).append("\r\n");
		sb.append("battery_state: ").append(String.valueOf(battery_state)).append("\r\n");
		sb.append("temperature: ").append(String.valueOf(temperature)).append("\r\n");
		sb.append("batteryVoltage_mv: ").append(String.valueOf(batteryVoltage_mv)).append("\r\n");
		// reserved is decoded but not printed.
		sb.append("energyUsage_uAh: ").append(String.valueOf(energyUsage_uAh)).append("\r\n");
		return sb.toString();
	}
}
