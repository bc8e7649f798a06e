/*
 * UI-thread task that BleScanCallback posts for a matching device. It passes the device address to
 * FindlockAndBleActivity.handleFoundAddress, with the scanner's activity as both the first and the
 * last argument.
 */
package unnamed;

import android.bluetooth.BluetoothDevice;

import se.evvitor.sttmobile.activity.FindlockAndBleActivity;

final class OpenDiscoveredDeviceTask implements Runnable
{
    private BluetoothDevice device;
    private BleScanCallback scanner;

    OpenDiscoveredDeviceTask( BleScanCallback reference, BluetoothDevice addedDevice) {
            scanner = reference; device = addedDevice;
        }

    public final void run()
    {
        FindlockAndBleActivity.handleFoundAddress(scanner.activity, device.getAddress(), scanner.activity);
    }
}
