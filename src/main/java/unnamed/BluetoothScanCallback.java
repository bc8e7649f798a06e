/*
 * Passes each device found by a BLE scan to the activity's UI thread as a DeviceMatchRunnable,
 * where the address check and the start of the connection take place; the signal strength and the
 * scan record are dropped.
 */
package unnamed;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import se.evvitor.sttmobile.ble.FirmwareUpgradeActivity;

public final class BluetoothScanCallback implements BluetoothAdapter.LeScanCallback{

	final FirmwareUpgradeActivity activity;
	
	public BluetoothScanCallback(FirmwareUpgradeActivity activity2) {
		activity = activity2;
	}
	
	@Override
	public final void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
		activity.runOnUiThread(new DeviceMatchRunnable(this, device));
	}
}
