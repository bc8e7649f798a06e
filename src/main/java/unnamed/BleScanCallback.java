/*
 * Receives Bluetooth LE scan results and, for each device whose address contains the fixed prefix
 * checked here, posts an OpenDiscoveredDeviceTask to the activity's UI thread.
 */
package unnamed;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import se.evvitor.sttmobile.activity.FindlockAndBleActivity;

public final class BleScanCallback implements BluetoothAdapter.LeScanCallback {

    final FindlockAndBleActivity activity;

    public BleScanCallback( FindlockAndBleActivity activ ) {
        activity = activ;
    }

    public final void onLeScan( final BluetoothDevice device, int rssi, byte[] scanRecord ) {

        // Empty scan records and null devices are ignored, and any exception while reading the
        // address is swallowed so it does not leave the scan callback.
        if (scanRecord.length > 0 && device != null) {
            try {
                if (device.getAddress() != null &&
                    device.getAddress().indexOf("18:E2:88") != -1) {
                    activity.runOnUiThread(new OpenDiscoveredDeviceTask(this, device));
                }
            } catch( Exception ex ) { }
        }
    }
}
