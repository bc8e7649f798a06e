package unnamed;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

final class DiscoveryReceiver extends BroadcastReceiver { // broadcast receiver for classic
                                                          // discovery results
    private LeBluetoothSearch scanner;

    DiscoveryReceiver(LeBluetoothSearch scanner) {
        this.scanner = scanner;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (BluetoothDevice.ACTION_FOUND.equals(action)) {
            MessageLog.log("ACTION_FOUND");
            BluetoothDevice device = intent
                    .getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            // The label stays null when the name has neither marker. nSTT is tested first, so a
            // name containing both gets Normal.
            DeviceInfo device2 = new DeviceInfo();
            if (device != null) {
                if (device.getName() != null) {
                    if (device.getName().contains("nSTT")) {
                        device2.label = "Normal";
                    } else if (device.getName().contains("lSTT")) {
                        device2.label = "Low";
                    }
                }
                boolean accept = true;
                // getType exists only from API 18. Below that, every found device is reported.
                if (Build.VERSION.SDK_INT >= 18) {
                    // Only LE-only devices are dropped. Dual-mode and classic devices are still
                    // reported.
                    if (device.getType() == BluetoothDevice.DEVICE_TYPE_LE) {
                        accept = false; // skip LE-only devices
                    }
                }
                if (accept) {
                    String address = device.getAddress();
                    device2.address = address;
                    this.scanner.listener.onResult(device2);
                }
            } else {
                MessageLog.log("The device found is null");
            }
        } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
            MessageLog.log("ACTION_DISCOVERY_FINISHED");
            // The receiver unregisters itself here. If unregistering throws, onScanFinished is
            // skipped for this broadcast.
            try {
                this.scanner.adapter.cancelDiscovery();
                context.unregisterReceiver(this);
                this.scanner.listener.onComplete();
            } catch (Exception e) {}
        }
    }
}
