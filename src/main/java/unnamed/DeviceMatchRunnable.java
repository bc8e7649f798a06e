/*
 * Runs on the UI thread for one scanned device and, when its address equals the activity's target
 * address, stores the device on the activity and switches from scanning to connecting.
 */
package unnamed;

import android.bluetooth.BluetoothDevice;

import se.evvitor.sttmobile.ble.FirmwareUpgradeActivity;

final class DeviceMatchRunnable implements Runnable {

	private BluetoothDevice device;
	private BluetoothScanCallback scanCallback;
	
	DeviceMatchRunnable(BluetoothScanCallback instanceCallback, BluetoothDevice instanceDevice){
		scanCallback = instanceCallback;
		device = instanceDevice;
	}
	
	@Override
	public final void run() {
		try{
			if (device != null && device.getAddress() != null) {
		        // The scan timeout is cancelled before the scan stops, so message 6 cannot fire
		        // later and end the upgrade once connecting has begun. Any exception, a null
		        // target address among them, is swallowed and the device is ignored.
		        if (FirmwareUpgradeActivity.getDeviceAddress(scanCallback.activity).equals(device.getAddress())) {
		        	scanCallback.activity.device = device;
		        	// 6: scan timeout
		        	FirmwareUpgradeActivity.getHandler(scanCallback.activity).removeMessages(6);
		            FirmwareUpgradeActivity.resetScanning(scanCallback.activity,false);
		            FirmwareUpgradeActivity.getAdapter2(scanCallback.activity).stopLeScan(FirmwareUpgradeActivity.getScanCallback(scanCallback.activity));
		            FirmwareUpgradeActivity.connectDevice(scanCallback.activity);
		        }
		    }
		} catch (Exception e){
			
		}	
	}
}
