/*
 * Binds FirmwareUpgradeActivity to the Bluetooth service. On connection it stores the service
 * taken from the LocalBinder and finishes the activity if initialize() fails. Otherwise it hands
 * control to the handler with no delay.
 */
package unnamed;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Message;

import se.evvitor.sttmobile.ble.FirmwareUpgradeActivity;

public final class FirmwareUpgradeServiceConnection implements ServiceConnection{
	private FirmwareUpgradeActivity activity;
	
	public FirmwareUpgradeServiceConnection(FirmwareUpgradeActivity act){
		activity = act;
	}
	
	@Override
	public final void onServiceConnected(ComponentName componentName, IBinder service) {
		// The cast expects the bound service to return a LocalBinder. The service is stored first
		// because initialize() below is called on what the getter reads back.
		FirmwareUpgradeActivity.setService(activity, ((LocalBinder) service).service);
        if (!FirmwareUpgradeActivity.getService(activity).initialize()) {
        	activity.finish();
        	return;
        }
        // 11: start scanning for the lock
    	Message msg = FirmwareUpgradeActivity.getHandler(activity).obtainMessage(11);
		FirmwareUpgradeActivity.getHandler(activity).sendMessage(msg);
	}

	@Override
	public final void onServiceDisconnected(ComponentName componentName) {
		// Clears the stored service when the binding is lost.
		FirmwareUpgradeActivity.setService(activity, null);
	}
}
