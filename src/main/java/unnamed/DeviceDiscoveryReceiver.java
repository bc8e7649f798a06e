/*
 * Receives classic discovery broadcasts for ClassicBluetoothSearch and turns them into listener
 * calls. Each found device becomes a DeviceInfo passed to onResult. The end of discovery
 * unregisters this receiver and calls onComplete.
 */
package unnamed;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class DeviceDiscoveryReceiver extends BroadcastReceiver {
    private ClassicBluetoothSearch search;

    DeviceDiscoveryReceiver(ClassicBluetoothSearch search) {
        this.search = search;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (BluetoothDevice.ACTION_FOUND.equals(action)) {
            MessageLog.log("ACTION_FOUND");
            BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            DeviceInfo deviceInfo = new DeviceInfo();
            // Every non-null device is reported, lock or not, and filtering is left to the
            // listener.
            if (device != null) {
                if( (device.getName() != null)) {
                    // A name containing nSTT gives Normal, otherwise one containing lSTT gives
                    // Low. Unnamed devices and other names keep the DeviceInfo default label.
                    if (device.getName().contains("nSTT")) {
                        deviceInfo.label = "Normal";

                    } else if (device.getName().contains("lSTT")) {
                        deviceInfo.label = "Low";
                    }
                }
                deviceInfo.address = device.getAddress();

                search.listener.onResult(deviceInfo);

            } else {
                MessageLog.log("The device found is null");
            }
        } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
            // Any exception here is swallowed. If unregisterReceiver throws, onComplete is
            // skipped.
            try {
                search.adapter.cancelDiscovery();
                context.unregisterReceiver(this);
                search.listener.onComplete();
            } catch(Exception ex) {
            }
        }
    }
}
