/*
 * Receives BLE scan results and moves each one to the UI thread as a ScanMatchRunnable. That
 * runnable compares the device with the target address.
 */
package unnamed;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import se.evvitor.sttmobile.ble.ConfigurationActivity;

public final class DeviceScanCallback implements BluetoothAdapter.LeScanCallback {

    /**
     * Package-visible so that ScanMatchRunnable can reach the activity through this callback.
     */
    final ConfigurationActivity activity;

    public DeviceScanCallback(final ConfigurationActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onLeScan(final BluetoothDevice device, final int rssi, final byte[] scanRecord) {
        // One runnable is posted per scan result; rssi and scanRecord are not used for matching.
        activity.runOnUiThread(new ScanMatchRunnable(this, device));
    }

}
