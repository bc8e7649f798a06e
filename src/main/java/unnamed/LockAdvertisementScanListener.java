package unnamed;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

/**
 * Reports a device only when its advertisement contains the marker right after the bytes 09:12.
 */
final class LockAdvertisementScanListener implements BluetoothAdapter.LeScanCallback {
    private LeBluetoothSearch scanner;

    LockAdvertisementScanListener(LeBluetoothSearch scanner) {
        this.scanner = scanner;
    }

    @Override
    public final void onLeScan(BluetoothDevice device, int rssi, byte[] bytes) {
        if (bytes.length <= 0) {
            return;
        }
        try {
            // Bytes become uppercase hex pairs joined by colons, for example 0x09, 0x12, 0x18
            // gives "09:12:18". Matching is done on this text.
            StringBuilder strBuilder = new StringBuilder();

            for (int j = 0; j < bytes.length; j++) {
                strBuilder.append(String.format("%02X", new Object[] {
                        Byte.valueOf(bytes[j])
                }));
                if (j < bytes.length - 1) {
                    strBuilder.append(':');
                }
            }

            String hexString = strBuilder.toString();
            MessageLog.log(hexString);
            int index = hexString.indexOf("18:E2:88");
            if (index != -1) {
                String address = device.getAddress();
                // Each byte takes three characters, so index-6 to index-1 covers the two previous
                // bytes. A marker before index 6 makes substring throw, which the catch logs.
                String manufacturerId = hexString.substring(index - 6, index - 1);
                if (manufacturerId.equals("09:12")) { // the two bytes before the marker must be 09:12
                    DeviceInfo device2 = new DeviceInfo();
                    device2.type = 3; // is BLE device
                    device2.setAddress(address);
                    device.getAddress();
                    // ScanHandler reads this flag to finish instead of starting classic discovery.
                    this.scanner.scanStopped = true;
                    this.scanner.listener.onResult(device2);
                }
            }
        } catch (Exception ex) {
            MessageLog.log(ex.getMessage());
        }
    }
}
