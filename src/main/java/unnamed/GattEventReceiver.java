/*
 * Drives the configuration exchange with the lock after a GATT connection, reacting to the
 * broadcasts sent by BleGattCallback. Connecting starts service discovery under a 10000 ms
 * timeout. Discovery finds the notify characteristic, enables notifications and reads it, and the
 * descriptor success then sends the first command for action 27 (read settings) or 28 (write
 * settings). Each data broadcast is parsed and answered with the next command through
 * enqueueRequest, and each write success starts the next queued write. When a sequence ends, the
 * connection is closed and ResultFinisher returns the result 500 ms later. A read failure moves on
 * to the next address in deviceList.
 */
package unnamed;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import java.io.IOException;

import se.evvitor.sttmobile.ble.ConfigurationActivity;

public final class GattEventReceiver extends BroadcastReceiver {

    /**
     * Package-visible so that ResultFinisher can reach the activity after the receiver has
     * finished its part.
     */
    final ConfigurationActivity activity;

    public GattEventReceiver(final ConfigurationActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onReceive(final Context context, Intent intent) {
        String action = intent.getAction();
        // Status received when connected to GATT server.
        if ("com.example.bluetooth.le.ACTION_GATT_CONNECTED".equals(action)) {
            ConfigurationActivity.getHandler(activity).removeMessages(14);
            Message timeoutMessage = ConfigurationActivity.getHandler(activity)
                .obtainMessage(16);
            ConfigurationActivity.getHandler(activity).sendMessageDelayed(timeoutMessage, 10000);

            // Guarded because the service field becomes null when the service disconnects.
            if (ConfigurationActivity.getBluetoothService(activity) != null) {
                ConfigurationActivity.getBluetoothService(activity).discoverServices();
            }

        // Status received when disconnected from GATT server.
        } else if ("com.example.bluetooth.le.ACTION_GATT_DISCONNECTED".equals(action)) {
            // nothing to do
        // Status received when discovered GATT services.
        } else if ("com.example.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED".equals(action)) {

            ConfigurationActivity.getHandler(activity).removeMessages(16);

            // get characteristic when UUID matches
            BluetoothGattService gattService = ConfigurationActivity.getBluetoothService(activity)
                .getGattService(BleConstants.SERVICE_UUID);

            // If the lock's service is missing, nothing is queued and no further step starts from
            // this broadcast.
            if (gattService != null) {
                for (BluetoothGattCharacteristic characteristic : gattService.getCharacteristics()) {
                    // Compares the string form of the UUID, and UUID.toString yields lowercase
                    // hex, so the constant has to be a lowercase string to match.
                    if (characteristic.getUuid().toString().equals(BleConstants.NOTIFY_CHARACTERISTIC_UUID)) {

                        // Stored as the pending characteristic; every later command in both
                        // actions is written to it.
                        ConfigurationActivity.setPendingCharacteristic(activity, characteristic);
                        BluetoothGattCharacteristic foundCharacteristic = ConfigurationActivity
                            .getPendingCharacteristic(activity);
                        activity.characteristicQueue.add(foundCharacteristic);
                        // Only the first queued characteristic starts right away. Later ones wait
                        // until the descriptor success for the one before it removes it from the
                        // queue.
                        if (activity.characteristicQueue.size() == 1) {
                            activity.bluetoothService.setCharacteristicNotification(foundCharacteristic, true);
                            activity.bluetoothService.readCharacteristic(foundCharacteristic);
                        }
                    }
                }
            }

            // Receive notification when CCCD changed.
        } else if ("com.example.bluetooth.le.ACTION_DESCRIPTOR_SUCCESS".equals(action)) {
            // Removes the characteristic whose descriptor write just succeeded; the next one, if
            // any, is handled the same way.
            ConfigurationActivity.getCharacteristicQueue(activity).remove();

            // Write the next CCCD.
            if (ConfigurationActivity.getCharacteristicQueue(activity).size() > 0) {
                ConfigurationActivity.getBluetoothService(activity).setCharacteristicNotification
                    (ConfigurationActivity.getCharacteristicQueue(activity).element(), true);
                ConfigurationActivity.getBluetoothService(activity).readCharacteristic(
                    ConfigurationActivity.getCharacteristicQueue(activity).element());
            } else if (ConfigurationActivity.getAction(activity) == 27) {
                // <start>1,cmd='0'
                byte[] startCmd = {1, 0, 0, 0};
                // Bytes 2 and 3 hold the encoded parameter type 2, the first type read. The
                // data-available branch then steps the type by 2 on each reply.
                byte[] bytes = LockUtils.writeValue(2, 18, 0);
                startCmd[2] = bytes[0];
                startCmd[3] = bytes[1];
                activity.enqueueRequest(new GattWriteRequest(activity, ConfigurationActivity
                    .getPendingCharacteristic(activity), startCmd));
            } else if (ConfigurationActivity.getAction(activity) == 28) {
                // With no values to write, no command is queued and the exchange waits here.
                if (ConfigurationActivity.getValues(activity) != null) {
                    try {
                        byte[] setValues = ConfigurationActivity.getValues(activity).getValues();
                        byte[] startCmd = {1, 1, 0, 0, 0, 0};
                        byte[] startBytes = LockUtils.writeValue(2, 18, 0);
                        startCmd[2] = startBytes[0];
                        startCmd[3] = startBytes[1];
                        startCmd[4] = setValues[0];
                        startCmd[5] = setValues[1];
                        activity.enqueueRequest(new GattWriteRequest(activity, ConfigurationActivity
                            .getPendingCharacteristic(activity), startCmd));
                    } catch (IOException e) {
                    }
                }
            }

            // Write successful
        } else if ("com.example.bluetooth.le.ACTION_WRITE_SUCCESS".equals(action)) {
            // Drops the request whose write was just confirmed; the next one is written at once,
            // so only one write runs at a time.
            ConfigurationActivity.getRequestQueue(activity).remove();

            if (ConfigurationActivity.getRequestQueue(activity).size() > 0)
            {
                GattWriteRequest nextRequest = (GattWriteRequest) ConfigurationActivity
                    .getRequestQueue(activity).element();
                ConfigurationActivity.getBluetoothService(activity).writeCharacteristic(nextRequest
                    .characteristic, nextRequest.value);
            }

            // Receive data notification.
        } else if ("com.example.bluetooth.le.ACTION_DATA_AVAILABLE".equals(action)) {

            byte[] rawValue = intent.getByteArrayExtra("com.example.bluetooth.le.EXTRA_DATA");

            // Despite its name, this flag marks the end of a sequence. Setting it closes the
            // connection and hands off to ResultFinisher, which finishes with RESULT_OK.
            boolean writeFailed = false;

            if (ConfigurationActivity.getAction(activity) == 27) {

                // <param>1,cmd='0',param_val
                if (rawValue.length == 6 && rawValue[0] == 0x01 && rawValue[1] == 0x00) {
                    // paramType says which setting this reply carries, and paramValue holds its
                    // value; both are decoded by LockUtils.readValue.
                    int paramType = LockUtils.readValue(18, 2, rawValue);
                    int paramValue = LockUtils.readValue(18, 4, rawValue);
                    // Types not listed here are not stored, but the request for the next type is
                    // still sent.
                    switch (paramType)
                    {
                    case 8:
                        activity.defaultValues.lock_type = paramValue;
                        break;
                    case 16:        /* What to do when the user button is pressed */
                        activity.defaultValues.user_button_action = paramValue;
                        break;
                    case 14:        /* Enable/disable magnetic sensor */
                        activity.defaultValues.magnetic_sensor_on = paramValue;
                        break;
                    case 2:         /* Enable/disable audio */
                        activity.defaultValues.audio_on = paramValue;
                        break;
                    case 4:         /* First silent hour of the day */
                        activity.defaultValues.audio_silent_first_hour = paramValue;
                        break;
                    case 6:         /* Last silent hour of the day */
                        activity.defaultValues.audio_silent_last_hour = paramValue;
                        break;
                    case 18:
                        activity.defaultValues.temp_log_interval_h = paramValue;
                        break;
                    case 20:        /* Low battery warning */
                        activity.defaultValues.low_battery_warning = paramValue;
                        break;
                    case 12:        /* Lock hold time */
                        activity.defaultValues.lock_hold_time_s = paramValue;
                        break;
                    case 10:        /* Lock configuration flags */
                        activity.defaultValues.lock_flags = paramValue;
                        break;
                    }

                    // Next parameter
                    if (paramType < 20) {
                        // Types go up by 2 from 2, so a reply of type 18 asks for type 20. Once
                        // type 20 has arrived, {1, 2} asks for the time instead.
                        byte[] nextCmd = {1, 0, 0, 0};
                        byte[] bytes = LockUtils.writeValue(paramType + 2, 18, 0);
                        nextCmd[2] = bytes[0];
                        nextCmd[3] = bytes[1];
                        // <param>1,cmd='0',param_val
                        activity.enqueueRequest(new GattWriteRequest(activity, ConfigurationActivity
                            .getPendingCharacteristic(activity), nextCmd));
                    } else {
                        // All parameters done, move on to state
                        byte[] nextCmd = {1, 2};
                        // <param>1,cmd='2'
                        activity.enqueueRequest(new GattWriteRequest(activity, ConfigurationActivity
                            .getPendingCharacteristic(activity), nextCmd));
                    }

                }
                else if (rawValue.length == 6 && rawValue[0] == 1 && rawValue[1] == 2) {
                    // The time reply is followed by {2, 4}, which starts the chain of identity
                    // requests below.
                    activity.defaultValues.time = LockUtils.readValue(20, 2, rawValue);
                    byte[] nextCmd = {2, 4};
                    activity.enqueueRequest(new GattWriteRequest(activity, ConfigurationActivity
                        .getPendingCharacteristic(activity), nextCmd));
                }
                // Received <param>2,cmd='X'
                else if (rawValue.length >= 2 && rawValue[0] == 2) {
                    // firstParam is the command requested next. From {2, 4} the replies chain as
                    // firmware (4), then serial (2), then svn (5), then product id (6), then 0.
                    // Reply 0 reads the battery level and ends the sequence.
                    int firstParam = 0;
                    switch (rawValue[1])
                    {
                    case 2:
                        // <param>2,cmd='2',serial no
                        activity.defaultValues.serialNumber = new String(rawValue, 2, rawValue.length - 2);
                        firstParam = 5;
                        break;
                    case 4:
                        // <param>2,cmd='4',firmware version
                        activity.defaultValues.firmware = new String(rawValue, 2, rawValue.length - 2);
                        firstParam = 2;
                        break;
                    case 5:
                        // <param>2,cmd='5',svn revision
                        activity.defaultValues.svn = new String(rawValue, 2, rawValue.length - 2);
                        firstParam = 6;
                        break;
                    case 6:
                        // <param>2,cmd='6',product id
                        if (rawValue.length == 3) {
                            // The product id is stored only when the reply is exactly 3 bytes; the
                            // chain continues either way.
                            activity.defaultValues.product_id = rawValue[2];
                        }
                        firstParam = 0;
                        break;
                    case 0:
                        firstParam = 0;
                        // Reply 0 is the last step, so the sequence ends here even if the battery
                        // value is missing.
                        writeFailed = true;
                        // Shorter replies end the sequence without updating battery_level_mv.
                        if (rawValue.length >= 6) {
                            activity.defaultValues.battery_level_mv = LockUtils.readValue(18, 4, rawValue);
                        }


                        break;
                    default:
                        firstParam = 0;
                        // An unknown command ends the sequence, so the activity is never left
                        // waiting for a reply that will not come.
                        writeFailed = true;
                        break;
                    }

                    // The next request is sent only while the chain goes on; the final step sends
                    // nothing.
                    if (!writeFailed) {
                        byte[] nextCmd = {2, (byte) firstParam};
                        activity.enqueueRequest(new GattWriteRequest(activity, ConfigurationActivity
                            .getPendingCharacteristic(activity), nextCmd));
                    }
                }
            }
            else if (ConfigurationActivity.getAction(activity) == 28) {
                if (ConfigurationActivity.getValues(activity) != null) {
                    if (rawValue.length == 6 && rawValue[0] == 1
                            && rawValue[1] == 1) {
                        // The type that the lock has just confirmed as written.
                        int paramType = LockUtils.readValue(18, 2, rawValue);
                        if (paramType < 20) {
                            try {
                                byte[] setValues = ConfigurationActivity.getValues(activity).getValues();
                                byte[] set4Params = {1, 1, 0, 0, 0, 0};
                                byte[] bytes = LockUtils.writeValue(paramType + 2, 18, 0);
                                set4Params[2] = bytes[0];
                                set4Params[3] = bytes[1];
                                // Type T+2 takes setValues[T] and setValues[T+1]. For example, a
                                // reply for type 4 sends type 6 with setValues[4] and
                                // setValues[5], and a reply for type 18 sends type 20 with
                                // setValues[18] and setValues[19]. Any exception, such as a short
                                // array, is swallowed, and then nothing is sent.
                                set4Params[4] = setValues[paramType];
                                set4Params[5] = setValues[paramType + 1];
                                activity.enqueueRequest(new GattWriteRequest(activity, ConfigurationActivity
                                    .getPendingCharacteristic(activity), set4Params));
                            } catch (Exception e) {
                            }
                        } else {
                            // After type 20, the time goes out as {1, 3} plus four bytes. When
                            // time is -1, nothing is sent and the sequence ends here.
                            byte[] param = {1, 3, 0, 0, 0, 0};
                            // With time -1 the address-list step is skipped as well, since it only
                            // follows the {1, 3} reply.
                            if (ConfigurationActivity.getValues(activity).time != -1) {
                                try {
                                    // The four bytes from getTime fill bytes 2 to 5 of the time
                                    // command.
                                    byte[] timeParam = ConfigurationActivity.getValues(activity).getTime();
                                    param[2] = timeParam[0];
                                    param[3] = timeParam[1];
                                    param[4] = timeParam[2];
                                    param[5] = timeParam[3];
                                    activity.enqueueRequest(new GattWriteRequest(activity, ConfigurationActivity.getPendingCharacteristic(activity), param));
                                } catch (Exception e) {
                                }
                            } else {
                                writeFailed = true;
                            }
                        }
                    }
                    else if (rawValue.length == 6 && rawValue[0] == 1
                            && rawValue[1] == 3) {

                        // Set the address list if present.
                        if (ConfigurationActivity.getValues(activity).blacklist_addr != null) {
                            // When an address is given it takes priority over blacklist_clear. The
                            // command is {5, 1} followed by the six bytes of blacklist_addr.
                            byte[] whitelistCmd = {5, 1, 0, 0, 0, 0, 0, 0};
                            whitelistCmd[2] = ConfigurationActivity.getValues(activity).blacklist_addr[0];
                            whitelistCmd[3] = ConfigurationActivity.getValues(activity).blacklist_addr[1];
                            whitelistCmd[4] = ConfigurationActivity.getValues(activity).blacklist_addr[2];
                            whitelistCmd[5] = ConfigurationActivity.getValues(activity).blacklist_addr[3];
                            whitelistCmd[6] = ConfigurationActivity.getValues(activity).blacklist_addr[4];
                            whitelistCmd[7] = ConfigurationActivity.getValues(activity).blacklist_addr[5];
                            activity.enqueueRequest(new GattWriteRequest(activity, ConfigurationActivity
                                .getPendingCharacteristic(activity), whitelistCmd));
                        } else if (ConfigurationActivity.getValues(activity).blacklist_clear) {
                            // Clear the address list.
                            byte[] whitelistCmd = {5, 0};
                            activity.enqueueRequest(new GattWriteRequest(activity, ConfigurationActivity
                                .getPendingCharacteristic(activity), whitelistCmd));
                        } else {
                            // With no address and no clear flag, the sequence ends after the time
                            // step.
                            writeFailed = true;
                        }
                    }
                    else if (rawValue.length == 3 && rawValue[0] == 5) {
                        // A 3-byte reply starting with 5 ends the sequence through the
                        // ResultFinisher path.
                        writeFailed = true;
                    }
                    else if (rawValue.length == 2 && rawValue[0] == 5) {
                        // Address list updated
                        ConfigurationActivity.getBluetoothService(activity).disconnect();
                        // Unlike the other endings, this one does not set writeFailed. It hands
                        // rawValue[1] to finishProvisioning after disconnecting.
                        ConfigurationActivity.finishProvisioning(activity, 28,
                            rawValue[1]);
                    }
                }
            }

            // Cancels the pending message 15 and closes the GATT connection. The result is set 500
            // ms later through a Handler on the looper of the thread running onReceive.
            if (writeFailed) {
                // Clear connection timeout
                ConfigurationActivity.getHandler(activity).removeMessages(15);

                ConfigurationActivity.getBluetoothService(activity).close();
                new Handler().postDelayed(new ResultFinisher(this), 500);
            }

        } else if ("com.example.bluetooth.le.ACTION_READ_FAIL".equals(action)) {
            // Try next device in list.
            ConfigurationActivity.getBluetoothService(activity).disconnect();

            // Both queues are emptied so that requests and characteristics from the failed device
            // are not used on the next one.
            ConfigurationActivity.getRequestQueue(activity).clear();
            ConfigurationActivity.getCharacteristicQueue(activity).clear();

            if (!activity.deviceList.isEmpty()) {
                ConfigurationActivity.setDeviceAddress(activity, activity.deviceList.remove(0));
                // The service is initialized again, and the scan (code 10) starts 1000 ms later.
                ConfigurationActivity.getBluetoothService(activity).initialize();

                Message beginMessage = ConfigurationActivity.getHandler(activity).obtainMessage(10);
                ConfigurationActivity.getHandler(activity).sendMessageDelayed(beginMessage, 1000);
            } else {
                // With no address left, the scan is finished with code 27.
                ConfigurationActivity.finishScan(activity, 27);
            }
        }
    }
}
