/*
 * Listens to a Bluetooth search for a device whose address starts with 00:A0:96. It stores that
 * address, without colons and in lower case, together with the device's label on host.scanner, and
 * then cancels discovery. Completion passes foundLocks to host.callback. Any failure code ends the
 * search through onSearchCompleted.
 */
package unnamed;

import android.bluetooth.BluetoothAdapter;

import java.util.Vector;

final class DeviceFinder implements ResponseListener {
    private Vector foundLocks;
    private ClassicLocksTask host;

    DeviceFinder(ClassicLocksTask host) {
        this.host = host;
        this.foundLocks = new Vector();
    }

    @Override
    public final void onResult(DeviceInfo device) {
        String _address;
        _address = device.address;
        if( !_address.startsWith("00:A0:96")) {
            MessageLog.log("Found another device: " + _address);
            return;
        }
        LockScanner _host = host.scanner;

        LockScanner _host_copy = host.scanner;
        StringBuilder buf = new StringBuilder(_address.length());
        int i;

        buf.setLength(_address.length());

        int i2 = 0;
        for(i = 0; i < _address.length(); ++i) {
            char ch = _address.charAt(i);
            if( ch != ':')
                buf.setCharAt(i2++, ch);
        }
        String _deviceAddress;
        _deviceAddress = buf.toString();

        _deviceAddress = _deviceAddress.trim().toLowerCase();
        _host.deviceAddress = _deviceAddress;

        host.scanner.deviceName = device.label;

        BluetoothAdapter _adapter = BluetoothAdapter.getDefaultAdapter();
        // Cancelling here ends the search after the first matching device.
        _adapter.cancelDiscovery();
    }

    @Override
    public final void onComplete() {
        DebugLog.log("OnSearchCompleted()");
        host.callback.onLocksFound(foundLocks);
    }

    @Override
    public final void onProgress(int code) {
        DebugLog.log("Search failed: " + code);
        host.callback.onSearchCompleted();
    }

    @Override
    public final void onError(String error) {
        DebugLog.log(error);
    }
}
