/*
 * Binder for clients in the same process. It exposes the BluetoothLeService it was built with,
 * which ConfigurationServiceConnection reads after casting.
 */
package unnamed;

import android.os.Binder;

import se.evvitor.sttmobile.ble.BluetoothLeService;

public final class LocalBinder extends Binder {

    final BluetoothLeService service;

    public LocalBinder(final BluetoothLeService service) {
        this.service = service;
    }

    final BluetoothLeService getService() {
        return service;
    }
}
