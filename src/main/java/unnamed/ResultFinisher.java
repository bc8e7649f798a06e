/*
 * Builds the activity result once a read or write sequence has ended. It disconnects GATT,
 * dismisses the progress dialog, and puts the device address, the action code and a values object
 * on the result intent. It then finishes with RESULT_OK. Action 27 returns the settings read from
 * the lock in defaultValues; any other action returns the values that were written.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;

import se.evvitor.sttmobile.ble.ConfigurationActivity;

// Disconnect from GATT server and return the values as the activity result.
final class ResultFinisher implements Runnable {

    /**
     * Gives access to the activity through the receiver's package-visible field.
     */
    private GattEventReceiver receiver;

    ResultFinisher(GattEventReceiver receiver) {
        this.receiver = receiver;
    }

    @Override
    public final void run() {
        ConfigurationActivity.getBluetoothService(receiver.activity).disconnect();

        try {
            receiver.activity.progressDialog.dismiss();
        } catch (Exception e) {
            // do nothing
        }

        if (receiver.activity.intent == null) {
            receiver.activity.intent = new Intent();
        }
        // The address is stored under LockUtils.lockAddressKey so the caller can tell which lock
        // answered.
        receiver.activity.intent.putExtra(LockUtils.lockAddressKey, ConfigurationActivity.getDeviceAddress
            (receiver.activity));
        receiver.activity.intent.putExtra("configurationaction", ConfigurationActivity.getAction
                (receiver.activity));

        // For any action other than 27, the values sent to the lock are returned.
        if (ConfigurationActivity.getAction(receiver.activity) == 27) {
            receiver.activity.intent.putExtra("configurationValues", receiver.activity.defaultValues);
        } else {
            receiver.activity.intent.putExtra("configurationValues", ConfigurationActivity.getValues
                (receiver.activity));
        }

        receiver.activity.setResult(Activity.RESULT_OK, receiver.activity.intent);
        receiver.activity.finish();
    }
}
