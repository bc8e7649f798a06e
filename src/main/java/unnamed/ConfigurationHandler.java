/*
 * Runs the timeout and retry steps of the configuration activity's scan-and-connect flow, chosen
 * by message.what. Code 9 enables the adapter and schedules scan code 10 after 4000 ms, and code 6
 * stops a scan that has run too long. Connection timeout 14 and discovery timeout 16 both close
 * the service and take the next address from deviceList, restarting at 9. When the list is empty
 * they finish the activity with RESULT_CANCELED, which is all that code 15 does. The activity is
 * held only weakly, so delayed messages that arrive after it has been collected do nothing.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

import se.evvitor.sttmobile.ble.ConfigurationActivity;

public final class ConfigurationHandler extends Handler {

    /**
     * Queued messages keep this handler alive, but the handler holds the activity only weakly, so
     * a pending timeout does not keep a finished activity in memory.
     */
    private final WeakReference activityRef;

    public ConfigurationHandler(final ConfigurationActivity activity) {
        activityRef = new WeakReference(activity);
    }

    @Override
    public final void handleMessage(final Message message) {
        ConfigurationActivity activity = (ConfigurationActivity) activityRef.get();
        // Once the activity is gone, every message is dropped, including unknown codes that would
        // otherwise reach super.
        if (activity != null) {
            switch (message.what) {

                // Scan timeout
                case 6:
                    // Stops the scan with the same callback object that started it, since
                    // stopLeScan matches scans by callback.
                    ConfigurationActivity.clearScanning(activity, false);
                    ConfigurationActivity.getBluetoothAdapter(activity).stopLeScan(ConfigurationActivity.getScanCallback(activity));
                    break;

                // Enable BLE
                case 9:
                    // enable() returns before the adapter is on, so the scan is posted as code 10
                    // 4000 ms later instead of starting here.
                    ConfigurationActivity.getBluetoothAdapter(activity).enable();
                    // Begin scanning
                    sendMessageDelayed(obtainMessage(10), 4000);
                break;

                // Scan for BLE devices
                case 10:
                    ConfigurationActivity.beginScan(activity, true);
                break;

                // Connection timeout
                case 14: {
                    // Retry example: with deviceList [A, B], the first timeout switches to A, the
                    // second to B, and the third finds the list empty and cancels. Each retry
                    // waits 3000 ms, goes to 9, then to 10 another 4000 ms later.
                    ConfigurationActivity.getBluetoothService(activity).close();
                    ConfigurationActivity.getBluetoothService(activity).disconnect();
                    if (!activity.deviceList.isEmpty()) {
                        // remove(0) takes addresses in list order and shrinks the list, so each
                        // address is tried at most once.
                        ConfigurationActivity.setDeviceAddress(activity, activity.deviceList.remove(0));
                        sendMessageDelayed(obtainMessage(9), 3000);
                    } else {
                        try {
                            // Any exception from dismiss, for example if the dialog was never
                            // shown or is null, is ignored so that the activity still finishes.
                            activity.progressDialog.dismiss();
                        } catch (Exception e) {
                            // do nothing
                        }

                        // Reuses an existing result intent, so extras already put on it stay.
                        if (activity.intent == null) {
                            activity.intent = new Intent();
                        }
                        // The cancelled result still records which action code was requested.
                        activity.intent.putExtra("configurationaction", ConfigurationActivity.getAction(activity));
                        activity.setResult(Activity.RESULT_CANCELED, activity.intent);
                        activity.finish();
                    }
                } break;

                // Timeout, finish with a cancelled result
                case 15:
                    // Same cancel path as an exhausted device list in 14 and 16, but without
                    // trying another device.
                    try {
                        activity.progressDialog.dismiss();
                    } catch (Exception e) {
                        // do nothing
                    }

                    if (activity.intent == null) {
                        activity.intent = new Intent();
                    }
                    activity.intent.putExtra("configurationaction", ConfigurationActivity.getAction(activity));
                    activity.setResult(Activity.RESULT_CANCELED, activity.intent);
                    activity.finish();
                break;

                // Service discovery timeout
                case 16:
                    // Scheduled by GattEventReceiver 10000 ms after the GATT connection is made.
                    // It retries exactly as the connection timeout above does.
                    ConfigurationActivity.getBluetoothService(activity).close();
                    ConfigurationActivity.getBluetoothService(activity).disconnect();
                    if (!activity.deviceList.isEmpty()) {
                        ConfigurationActivity.setDeviceAddress(activity, activity.deviceList.remove(0));
                        sendMessageDelayed(obtainMessage(9), 3000);
                    } else {
                        try {
                            activity.progressDialog.dismiss();
                        } catch (Exception e) {
                            // do nothing
                        }

                        if (activity.intent == null) {
                            activity.intent = new Intent();
                        }
                        activity.intent.putExtra("configurationaction", ConfigurationActivity.getAction(activity));
                        activity.setResult(Activity.RESULT_CANCELED, activity.intent);
                        activity.finish();
                    }
                break;

                default:
                    // Codes not handled here go to the default Handler behaviour.
                    super.handleMessage(message);
                break;
            }
        }
    }

}
