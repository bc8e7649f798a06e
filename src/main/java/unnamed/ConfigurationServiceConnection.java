/*
 * Connects ConfigurationActivity to BluetoothLeService when the bind completes. The service is
 * taken from the LocalBinder and stored on the activity, then initialized. The activity finishes
 * if initialize fails, and otherwise a scan starts. On disconnect the stored service is set back
 * to null.
 */
package unnamed;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import se.evvitor.sttmobile.ble.BluetoothLeService;
import se.evvitor.sttmobile.ble.ConfigurationActivity;

public final class ConfigurationServiceConnection implements ServiceConnection {

    private ConfigurationActivity activity;

    public ConfigurationServiceConnection(ConfigurationActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onServiceConnected(ComponentName componentName, IBinder service) {
        // The cast only works for a LocalBinder, that is, a service in the same process; any other
        // binder type throws ClassCastException here.
        ConfigurationActivity.setBluetoothService(activity, ((LocalBinder) service).service);

        // finish() does not stop this method, so it returns right after a failed initialize.
        if (!ConfigurationActivity.getBluetoothService(activity).initialize()) {
            activity.finish();
            return;
        }

        // The scan starts only after the service exists and has initialized, because the scan and
        // connect steps use it.
        ConfigurationActivity.beginScan(activity, true);
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentName) {
        // From here on getBluetoothService returns null for this activity.
        ConfigurationActivity.setBluetoothService(activity, (BluetoothLeService) null);
    }
}
