/*
 * Binds LockChainActivity to the Bluetooth service and, once the service is initialized, starts
 * the flow chosen by the activity's mode. Mode 1 calls startUnlock, mode 2 calls startLock, and
 * any other value scans for a lock under a 30-second timeout. A failed initialize() finishes the
 * activity before any mode is checked.
 */
package unnamed;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Message;

import se.evvitor.sttmobile.ble.LockChainActivity;

public final class LockChainServiceConnection implements ServiceConnection{
	private LockChainActivity activity;
	
	public LockChainServiceConnection(LockChainActivity act){
		activity = act;
	}
	
	@Override
	public final void onServiceConnected(ComponentName componentName, IBinder service) {
		// The cast expects a LocalBinder, and the service is stored before initialize() is called
		// through the getter.
		LockChainActivity.setService(activity, ((LocalBinder) service).service);
        if (!LockChainActivity.getService(activity).initialize()) {
        	activity.finish();
        	return;
        }
        if (LockChainActivity.getMode(activity) == 1){
        	LockChainActivity.startUnlock(activity);
        } else if (LockChainActivity.getMode(activity) == 2){
        	LockChainActivity.startLock(activity);
        } else {
        	// The connecting flag is set and message 8 is queued for 30000 ms (30 seconds) before
        	// the scan starts, so the timer is already running when the scan can first report a
        	// device.
        	LockChainActivity.setConnecting(activity, true);
        	// 8: connection timeout
	        Message msg = LockChainActivity.getHandler(activity).obtainMessage(8);
			LockChainActivity.getHandler(activity).sendMessageDelayed(msg, 30000); 
			LockChainActivity.startScanning(activity,true);
        }
	}

	@Override
	public final void onServiceDisconnected(ComponentName componentName) {
		LockChainActivity.setService(activity, null);
	}
}
