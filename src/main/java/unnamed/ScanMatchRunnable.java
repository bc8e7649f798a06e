/*
 * Runs on the UI thread for each scan result and checks whether the device is the target address.
 * On a match it cancels scan timeout 6, clears the scanning flag, stops the scan and starts the
 * connection. Other devices are ignored, and so is any exception.
 */
package unnamed;

import android.bluetooth.BluetoothDevice;

import se.evvitor.sttmobile.ble.ConfigurationActivity;

final class ScanMatchRunnable implements Runnable {

    private DeviceScanCallback callback;
    private BluetoothDevice device;

    ScanMatchRunnable(DeviceScanCallback callback, BluetoothDevice device) {
        this.callback = callback;
        this.device = device;
    }

    @Override
    public final void run() {
        try {
            // equals is called on the target address, so a null target throws, and the catch below
            // treats that as no match.
            if (device != null && device.getAddress() != null
                    && ConfigurationActivity.getDeviceAddress(callback.activity).equals(device
                        .getAddress())) {
                // Removing timeout 6 first keeps the handler from stopping the scan a second time
                // after the connection has started.
                ConfigurationActivity.getHandler(callback.activity).removeMessages(6);
                ConfigurationActivity.clearScanning(callback.activity, false);
                ConfigurationActivity.getBluetoothAdapter(callback.activity).stopLeScan(ConfigurationActivity.getScanCallback(callback.activity));
                ConfigurationActivity.startConnect(callback.activity);
            }
        } catch (Exception e) {
        }
    }
}
