package unnamed;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import se.evvitor.sttmobile.R;
import se.evvitor.sttmobile.activity.UppgradeActivity;

/**
 * Receives Bluetooth discovery broadcasts for UppgradeActivity: each found address goes to its
 * list, and the end of discovery resets the search controls.
 */
public final class FoundLockReceiver extends BroadcastReceiver {

	private UppgradeActivity activity;

	public FoundLockReceiver(UppgradeActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (BluetoothDevice.ACTION_FOUND.equals(action)) {
			BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
			if (device != null && device.getAddress() != null) {
				// addFoundLock keeps only lock addresses and skips ones already listed.
				UppgradeActivity.addFoundLock(activity, device.getAddress());
			} else {
				MessageLog.log("The device found is null");
			}
		} else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
			activity.progressBar.setVisibility(View.INVISIBLE);
			activity.searchButton.setEnabled(true);
			activity.searchButton.setText(R.string.discover_button1);
			if (UppgradeActivity.getFoundLocks(activity).size() > 0) {
				activity.statusText.setText(R.string.status_select);
			} else {
				activity.statusText.setText(R.string.status_no_discovered);
			}
		}
	}
}
