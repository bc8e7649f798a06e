/*
 * Message handler for LockOperationAndBleActivity that holds the activity only through a
 * WeakReference. Queued messages therefore do not keep the activity in memory. A message that
 * arrives after the activity is collected is dropped.
 */
package unnamed;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

import se.evvitor.sttmobile.activity.LockOperationAndBleActivity;

public final class LockOperationHandler extends Handler {
	private final WeakReference activityRef;

	public LockOperationHandler(LockOperationAndBleActivity activity) {
		activityRef = new WeakReference(activity);
	}

	@Override
	public void handleMessage(Message msg) {
		LockOperationAndBleActivity activity = (LockOperationAndBleActivity) activityRef.get();
		if (activity != null) {
			// Message 4 ends the LE scan phase and hands over to classic discovery; every other
			// code gets the default Handler handling.
			switch (msg.what) {
				case 4:
				{
					// stop the LE scan and continue with classic discovery
					LockOperationAndBleActivity.clearLeScanning(activity, false);
					LockOperationAndBleActivity.getBluetoothAdapter(activity).stopLeScan(LockOperationAndBleActivity.getLeScanCallback(activity));
					LockOperationAndBleActivity.startClassicDiscovery(activity);
				}
				break;
				default:
					super.handleMessage(msg);
					break;
			}
		}
	}

}
