/*
 * Handles Bluetooth discovery broadcasts that verify presence at the alarm's consumer. Each found
 * device is matched first against the consumer's RFID tag and then against the lock from
 * AlarmActivity.findLock. A match stops discovery, closes the search dialog, records the
 * verification method and opens reason selection. When discovery finishes without a match, dialog
 * 9 is shown, and the lock-active flag shared with the activity is reset for the next search.
 */
package unnamed;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import se.evvitor.sttmobile.activity.AlarmActivity;

public final class BluetoothDiscoveryReceiver extends BroadcastReceiver  {
    private AlarmActivity activity;
    public BluetoothDiscoveryReceiver(AlarmActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        if (BluetoothDevice.ACTION_FOUND.equals(action)) {
            BluetoothDevice discoveredDevice = intent
                    .getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            if (discoveredDevice != null
                    && discoveredDevice.getAddress() != null) {
                String bluetoothAddress = discoveredDevice.getAddress();
                // The tag check needs an address with the 00:a0:96 prefix in any letter case and
                // an alarm whose consumer has a non-empty rfid; if any of these fails, the device
                // falls through to the lock check.
                if (bluetoothAddress != null
                        && (bluetoothAddress.toLowerCase()
                        .startsWith("00:a0:96"))
                         && AlarmActivity.getAlarm(activity) != null
                        && AlarmActivity.getAlarm(activity).serviceConsumer != null
                        && !TextUtils
                        .isEmpty(AlarmActivity.getAlarm(activity).serviceConsumer.rfid)) {

                    MessageLog.log("adrddd : "
                            + AlarmActivity.getAlarm(activity).serviceConsumer.rfid);
                    // The rfid is compared with the address lowercased and stripped of colons,
                    // e.g. 00:A0:96:1B:2C:3D becomes 00a0961b2c3d and matches an rfid of
                    // 00A0961B2C3D.
                    if (AlarmActivity.getAlarm(activity).serviceConsumer.rfid.toLowerCase()
                            .equals(
                                    bluetoothAddress.toLowerCase().replaceAll(
                                            "[:]", ""))) {
                        AlarmActivity.setLockActive(activity, true);
                        activity.bluetoothAdapter.cancelDiscovery();
                        if (activity.discoveryDialog != null && activity.discoveryDialog.isShowing()) {
                            activity.discoveryDialog.dismiss();
                            activity.discoveryDialog = null;
                        }
                        AlarmActivity.getAlarm(activity).presenceVerificationMethod = "STT-BT-TAG";
                        activity.openReasonSelection();
                        return;
                    }
                }
                // The lock address is compared case-insensitively with its colons kept, unlike the
                // tag check above.
                if (AlarmActivity.findLock(activity) != null
                        && AlarmActivity.findLock(activity).lockAddress
                        .toLowerCase().equals(
                                bluetoothAddress.toLowerCase())) {

                    activity.bluetoothAdapter.cancelDiscovery();
                    AlarmActivity.setLockActive(activity, true);
                    if (activity.discoveryDialog != null && activity.discoveryDialog.isShowing()) {
                        activity.discoveryDialog.dismiss();
                        activity.discoveryDialog = null;
                    }
                    AlarmActivity.getAlarm(activity).presenceVerificationMethod = "STT-LOCK";
                    activity.openReasonSelection();
                    return;
                }

            } else {
                MessageLog.log("The device found is null");
            }
        } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
            if (activity.discoveryDialog != null && activity.discoveryDialog.isShowing()) {
                activity.discoveryDialog.dismiss();
                activity.discoveryDialog = null;
            }
            // A match earlier in this discovery sets the flag, which keeps dialog 9 from appearing
            // here; the flag is then reset to false.
            if (!AlarmActivity.isLockActive(activity)) {
                activity.showDialog(9);
            }
            AlarmActivity.setLockActive(activity, false);
        }
    }
}
