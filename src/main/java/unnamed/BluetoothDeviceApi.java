package unnamed;

import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothSocket;
import android.os.ParcelUuid;

/**
 * Declares device operations as an interface. equals, hashCode and toString are redeclared so they
 * are listed with the rest.
 */
interface BluetoothDeviceApi {
	/**
	 * These keys must match the broadcast's action and extra strings exactly, or nothing will
	 * match.
	 */
	String ACTION_UUID = "android.bluetooth.device.action.UUID";
	String EXTRA_UUID = "android.bluetooth.device.extra.UUID";

	@Override
	boolean equals(Object arg0);

	BluetoothSocket createRfcommSocket();

	BluetoothSocket createInsecureRfcommSocket();

	BluetoothSocket createScoSocket();

	BluetoothSocket createL2capSocket();

	boolean isBonded();

	boolean isConnectable();

	boolean isDiscovering();

	boolean isEnabled();

	@Override
	int hashCode();

	String getName();

	BluetoothClass getBluetoothClass();

	int getRssi();

	String getDeviceAddress();

	int getState();

	boolean isSupported();

	ParcelUuid[] getUuids();

	boolean isTrusted();

	boolean isAutoConnect();

	boolean isLowEnergy();

	boolean isAdvertising();

	boolean isScanning();

	@Override
	String toString();

}
