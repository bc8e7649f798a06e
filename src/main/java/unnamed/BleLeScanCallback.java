/*
 * Filters Bluetooth LE scan results for LockOperationAndBleActivity. Only non-null devices with a
 * non-empty scan record and an address containing the fixed prefix are logged. Each of these is
 * posted through BleScanResultRunnable, so the activity handles it on its UI thread.
 */
package unnamed;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import se.evvitor.sttmobile.activity.LockOperationAndBleActivity;

public final class BleLeScanCallback implements BluetoothAdapter.LeScanCallback {
	final LockOperationAndBleActivity activity;

	public BleLeScanCallback(LockOperationAndBleActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
		String name;
		if (scanRecord.length > 0 && device != null) {
			// Any exception while reading the device drops that one result silently.
			try {
				if (device.getAddress() != null && device.getAddress().indexOf("18:E2:88") != -1) {
					name = device.getAddress();
					MessageLog.log("address: " + name);
					activity.runOnUiThread(new BleScanResultRunnable(this, name));
				}
			} catch (Exception ex) {
			}
		}
	}
}
