/*
 * Drives the BLE side of the firmware upgrade from the Bluetooth service's broadcasts: connection,
 * disconnection, service discovery, descriptor writes, incoming data and write completions. Setup
 * runs as a chain. A connection starts discovery, discovery enables notifications on the write
 * characteristic, that descriptor's success enables the notify characteristic, and the notify
 * descriptor's success sends either the auth key or the firmware header. Timeouts and recovery go
 * through the activity's handler as message codes 4, 11, 13, 14, 15 and 16.
 */
package unnamed;

import android.bluetooth.BluetoothGattService;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Message;

import java.util.UUID;

import se.evvitor.sttmobile.ble.FirmwareUpgradeActivity;

public final class FirmwareUpgradeReceiver extends BroadcastReceiver {
	private FirmwareUpgradeActivity activity;
	
	public FirmwareUpgradeReceiver(FirmwareUpgradeActivity act){
		activity = act;
	}
	
	@Override
	public final void onReceive(Context context, Intent intent) {
		final String action = intent.getAction();
        // Message 4 is armed for 20 seconds before discovery starts and is cancelled when services
        // are discovered, so a discovery that never reports back ends in the adapter restart in
        // UpgradeHandler. Removing any pending 4 first keeps one timer per connection.
        if ("com.example.bluetooth.le.ACTION_GATT_CONNECTED".equals(action)) {
        	// 4: restart the adapter if service discovery does not finish in time
        	FirmwareUpgradeActivity.getHandler(activity).removeMessages(4);
        	Message msg = FirmwareUpgradeActivity.getHandler(activity).obtainMessage(4);
        	FirmwareUpgradeActivity.getHandler(activity).sendMessageDelayed(msg,20000);
        	FirmwareUpgradeActivity.getService(activity).discoverServices();
        } else if ("com.example.bluetooth.le.ACTION_GATT_DISCONNECTED".equals(action)) {
        	FirmwareUpgradeActivity.getService(activity).close();
        	FirmwareUpgradeActivity.getHandler(activity).removeMessages(4);
        	FirmwareUpgradeActivity.getHandler(activity).removeMessages(16);
        	if (FirmwareUpgradeActivity.isStarted(activity)) {
        		Message cancelMsg = FirmwareUpgradeActivity.getHandler(activity).obtainMessage(13);
				FirmwareUpgradeActivity.getHandler(activity).sendMessage(cancelMsg);
				FirmwareUpgradeActivity.resetStarted(activity, false);
			}

        	// A drop during a transfer disables the adapter and fails the upgrade one second later
        	// through message 15. A drop while awaiting the acknowledgement scans again after two
        	// seconds through message 11.
        	if (FirmwareUpgradeActivity.isTransferring(activity)){
        		FirmwareUpgradeActivity.getHandler(activity).removeMessages(16);
        		FirmwareUpgradeActivity.getHandler(activity).removeMessages(14);
        		FirmwareUpgradeActivity.getAdapter2(activity).disable();
        		
        		Message msg = FirmwareUpgradeActivity.getHandler(activity).obtainMessage(15);
        		FirmwareUpgradeActivity.getHandler(activity).sendMessageDelayed(msg,1000);
        		
        	} else if (FirmwareUpgradeActivity.isAwaitingAck(activity)){
        		Message msg = FirmwareUpgradeActivity.getHandler(activity).obtainMessage(11);
        		FirmwareUpgradeActivity.getHandler(activity).sendMessageDelayed(msg,2000);
        	}
        } else if ("com.example.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED".equals(action)) {
        	FirmwareUpgradeActivity.getHandler(activity).removeMessages(4);
        	BluetoothGattService service;
        	try {
	            // A null service makes the getCharacteristic call throw, so it ends in the same
	            // catch as a missing characteristic.
	            service = FirmwareUpgradeActivity.getService(activity).getGattService(BleConstants.SERVICE_UUID);
	            FirmwareUpgradeActivity.setWriteCharacteristic(activity, service.getCharacteristic(UUID.fromString(BleConstants.WRITE_CHARACTERISTIC_UUID)));
	            FirmwareUpgradeActivity.setNotifyCharacteristic(activity, service.getCharacteristic(UUID.fromString(BleConstants.NOTIFY_CHARACTERISTIC_UUID)));
	            if (FirmwareUpgradeActivity.getWriteCharacteristic(activity) == null || FirmwareUpgradeActivity.getNotifyCharacteristic(activity) == null) {
	                throw new Exception();
	            }
	        } catch (Exception e) {
	            // A missing service or characteristic stops setup here and restarts the adapter
	            // at once through message 4.
	            Message retryMsg = FirmwareUpgradeActivity.getHandler(activity).obtainMessage(4);
	            FirmwareUpgradeActivity.getHandler(activity).sendMessage(retryMsg);
	            return;
        	}
        	// Only the write characteristic's notification is enabled here. The notify
        	// characteristic's descriptor is written from the descriptor-success branch after this
        	// write succeeds, so the two descriptor writes never overlap.
        	FirmwareUpgradeActivity.getService(activity).setCharacteristicNotification(FirmwareUpgradeActivity.getWriteCharacteristic(activity), true);
        	FirmwareUpgradeActivity.getService(activity).writeDescriptor(FirmwareUpgradeActivity.getWriteCharacteristic(activity));
        } else if ("com.example.bluetooth.le.ACTION_DESCRIPTOR_SUCCESS".equals(action)){
        	String descUuid = intent.getStringExtra("com.example.bluetooth.le.CHAR_UUID_DATA");
        	// The service has to put the characteristic UUID in this extra, because equals is
        	// called on it directly.
        	if(descUuid.equals(BleConstants.WRITE_CHARACTERISTIC_UUID)){
	        	FirmwareUpgradeActivity.getService(activity).setCharacteristicNotification(FirmwareUpgradeActivity.getNotifyCharacteristic(activity), true);
	        	FirmwareUpgradeActivity.getService(activity).writeDescriptor(FirmwareUpgradeActivity.getNotifyCharacteristic(activity));
        	} else if (descUuid.equals(BleConstants.NOTIFY_CHARACTERISTIC_UUID)) {
        		// The awaiting-ack flag picks the step. Without it, authentication starts with the
        		// key. With it, the firmware header is sent instead, and this is where the rescan
        		// after a disconnect while awaiting the ack leads back to.
        		if(!FirmwareUpgradeActivity.isAwaitingAck(activity)){
        			FirmwareUpgradeActivity.sendAuthKey(activity);
        		} else {
        			FirmwareUpgradeActivity.sendFirmwareHeader(activity);
        		}
        	}
        } else if ("com.example.bluetooth.le.ACTION_DATA_AVAILABLE".equals(action)) {
        	String uuid = intent.getStringExtra("com.example.bluetooth.le.CHAR_UUID_DATA");
        	byte[] data = intent.getByteArrayExtra("com.example.bluetooth.le.EXTRA_DATA");
        	// The notification bytes go on to the activity together with the UUID of the
        	// characteristic they came from.
        	FirmwareUpgradeActivity.handleReceivedData(activity, uuid, data);
        } else if ("com.example.bluetooth.le.ACTION_WRITE_SUCCESS".equals(action)){
        	String uuid = intent.getStringExtra("com.example.bluetooth.le.CHAR_UUID_DATA");
        	// While a transfer runs, each confirmed write on the write characteristic sends the
        	// next chunk, so the transfer moves forward one write at a time. Writes to any other
        	// characteristic are ignored.
        	if (uuid.equals(BleConstants.WRITE_CHARACTERISTIC_UUID)) {
        		if (FirmwareUpgradeActivity.isTransferring(activity)){
            		FirmwareUpgradeActivity.triggerSendChunk(activity);
            	}
			}
        }
    }
	
}
