/*
 * Drives the lock activity's Bluetooth steps through numbered handler messages and holds the
 * activity only weakly. The messages chain: 6 stops scanning and posts 11, 9 turns the adapter on
 * and posts 10 three seconds later, 10 disconnects and scans again, 13 reconnects to the lock and
 * posts 8 after thirty seconds, and 8 posts 11. Message 11 returns a fresh BleConfigurationValues
 * and the lock as a cancelled result and then finishes; 12 closes dialog 1 and finishes without
 * setting a result.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

import se.evvitor.sttmobile.ble.LockChainActivity;
import se.evvitor.sttmobile.ble.data.BleConfigurationValues;

public final class LockChainHandler extends Handler {
    private final WeakReference activityRef;

    public LockChainHandler(LockChainActivity activity) {
        activityRef = new WeakReference<LockChainActivity>(activity);
    }

    @Override
    public final void handleMessage(Message message) {
        LockChainActivity activity = (LockChainActivity) activityRef.get();
        // Messages that arrive after the activity has been collected are dropped.
        if (activity == null) return;
        switch (message.what) {
            case 11: {
                BleConfigurationValues values;
                // Dismissing can throw when the dialog is not showing. The exception is swallowed,
                // so the result is still set and the activity still finishes.
                try {
                    if (activity.progressDialog != null) activity.progressDialog.dismiss();
                    activity.dismissDialog(1);
                } catch (Exception e) {
                }
                if (activity.intent == null) activity.intent = new Intent();
                values = new BleConfigurationValues();
                BleValuesLogger.logValues(LockChainActivity.getLockAddress(activity), LockChainActivity.getCommand(activity), values);
                activity.intent.putExtra(LockChainActivity.EXTRA_BATTERY_OBJECT, values);
                activity.intent.putExtra("Lock", activity.lock);
                // On this path the result code is RESULT_CANCELED, and the values and the lock
                // travel in the intent extras.
                activity.setResult(Activity.RESULT_CANCELED, activity.intent);
                activity.finish();
                break;
            }
            case 6: {
                LockChainActivity.clearScanning(activity, false);
                LockChainActivity.stopScanning(activity);
                sendMessage(obtainMessage(11));
                break;
            }
            case 9: {
                LockChainActivity.getBluetoothAdapter(activity).enable();
                sendMessageDelayed(obtainMessage(10), 3000L);
                break;
            }
            case 10: {
                LockChainActivity.getService(activity).disconnect();
                LockChainActivity.startScanning(activity, true);
                break;
            }
            case 13:
                // give the connection 30 seconds before finishing
                sendMessageDelayed(obtainMessage(8), 30000L);
                // The delayed 8 is queued before reconnecting and nothing here cancels it, so 11
                // follows after thirty seconds whatever the connect does.
                LockChainActivity.getService(activity).disconnect();
                LockChainActivity.getService(activity).connect(LockChainActivity.getLockAddress(activity));
                break;
            case 8:
                sendMessage(obtainMessage(11));
                break;
            case 12:
                try {
                    activity.dismissDialog(1);
                } catch (Exception e) {
                }
                activity.finish();
                break;
            default:
                super.handleMessage(message);
                break;
        }
    }
}
