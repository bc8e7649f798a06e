/*
 * Broadcast receiver for the Bluetooth lock screen that follows device discovery. The address of
 * each found device is handed to the activity. When discovery finishes, the receiver hides the
 * progress bar, re-enables the scan button and sets the status text by whether the activity's list
 * of found devices is empty.
 */
package unnamed;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import se.evvitor.sttmobile.R;
import se.evvitor.sttmobile.activity.FindlockAndBleActivity;

public final class FindlockAndBleReceiver extends BroadcastReceiver {

	private FindlockAndBleActivity activity;

	public FindlockAndBleReceiver(FindlockAndBleActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // When discovery finds a device
        if (BluetoothDevice.ACTION_FOUND.equals(action)) {
            // Get the BluetoothDevice object from the Intent
            BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            DeviceInfo deviceInfo = new DeviceInfo();
            if (device != null) {
                if (device.getName() != null) {
                    // Names containing "nSTT" are labelled Normal and names containing "lSTT" are
                    // labelled Low. For example, "nSTT-12" gives Normal, and a null or other name
                    // leaves the label unset.
                    if (device.getName().contains("nSTT")) {
                        deviceInfo.label = "Normal";
                    } else if (device.getName().contains("lSTT")) {
                        deviceInfo.label = "Low";
                    }
                }
                deviceInfo.address = device.getAddress();
                // The address is passed on whatever the name, so devices without either marker are
                // still reported to the activity.
                FindlockAndBleActivity.handleFoundAddress(activity, device.getAddress(), context);
            } else {
                MessageLog.log("The device found is null");
            }
        } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
            activity.progressBar.setVisibility(View.INVISIBLE);
            activity.scanButton.setEnabled(true);
            activity.scanButton.setText(R.string.discover_button1);

            // The activity's found-device count picks the message: any entry prompts the user to
            // select, and zero reports that nothing was discovered.
            if (FindlockAndBleActivity.getFoundDevices(activity).size() > 0)
                activity.statusText.setText(R.string.status_select);
            else {
                activity.statusText.setText(R.string.status_no_discovered);
            }
        }
	}

}
