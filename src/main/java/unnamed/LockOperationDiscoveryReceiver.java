/*
 * Reacts to classic Bluetooth discovery broadcasts for LockOperationActivity. Each found device's
 * address goes to the activity's lock matching. When discovery finishes, the receiver unregisters
 * itself once and hides the progress bar. It then shows either the lock list with the action
 * button footer, or a failure status and dialog. It shares the activity's lock list, widgets and
 * discovery-stopped flag.
 */
package unnamed;

import se.evvitor.sttmobile.R;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import se.evvitor.sttmobile.activity.LockOperationActivity;

public final class LockOperationDiscoveryReceiver extends BroadcastReceiver {

	private LockOperationActivity activity;

	public LockOperationDiscoveryReceiver(LockOperationActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("android.bluetooth.device.action.FOUND".equals(action)) {
			BluetoothDevice device = (BluetoothDevice) intent.getParcelableExtra("android.bluetooth.device.extra.DEVICE");
			DeviceInfo deviceInfo = new DeviceInfo();
			if (device != null) {
				deviceInfo.address = device.getAddress();
				LockOperationActivity.handleLockFound(activity, device.getAddress(), context);
				return;
			} else {
				MessageLog.log("The device found is null");
				return;
			}
		}
		if ("android.bluetooth.adapter.action.DISCOVERY_FINISHED".equals(action)) {
			// The flag stops a second unregister, which would make unregisterReceiver throw
			// IllegalArgumentException.
			if (!LockOperationActivity.isDiscoveryStopped(activity)) {
				activity.unregisterReceiver(LockOperationActivity.getDiscoveryReceiver(activity));
				LockOperationActivity.setDiscoveryStopped(activity, true);
			}
			// Any exception while updating the views ends the handling without a message.
			try {
				activity.progressBar.setVisibility(View.INVISIBLE);
				if (activity.lockUsers.size() > 0) {
					activity.statusText.setText(R.string.LockInfoListHeadline);
					activity.getListView().addFooterView(activity.actionButton);
				} else {
					activity.statusText.setText(R.string.LockDiscoveryFailed);
				}
				if (activity.lockUsers.size() == 0) {
					activity.showDialog(1);
					return;
				}
			} catch (Exception exception) {
				return;
			}
		}
	}
}
