/*
 * UI-thread counterpart of LeDeviceFoundTask for the BluetoothLeScanner API. While scanning is
 * still flagged it takes the device from the result and, when its address equals the lock address,
 * stores it, clears the scanning flag, stops the scanner with the registered callback, shows a
 * connecting dialog and connects.
 */
package unnamed;

import android.app.ProgressDialog;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanResult;

import se.evvitor.sttmobile.ble.LockChainActivity;
import se.evvitor.sttmobile.R;

final class ScanResultTask implements Runnable
{
	private ScanResultListener listener;
	private ScanResult result;

	ScanResultTask(ScanResultListener listener, ScanResult result)
	{
		this.listener = listener;
		this.result = result;
	}

	public final void run()
	{
		// Results already queued when a match cleared the scanning flag are dropped here.
		if (LockChainActivity.isScanning(this.listener.activity))
		{
			try
			{
				BluetoothDevice device = this.result.getDevice();
				if (device != null && device.getAddress() != null)
				{
					MessageLog.log("mScanCallback Found scanned address: " + device.getAddress());
					MessageLog.log("mScanCallback Address to connect to: " + LockChainActivity.getLockAddress(this.listener.activity));
					// equals is called on the lock address, so a null address throws and the outer
					// catch skips this result.
					if (LockChainActivity.getLockAddress(this.listener.activity).equals(device.getAddress()))
					{
						this.listener.activity.device = device;
						LockChainActivity.clearScanning(this.listener.activity, false);
						LockChainActivity.getLeScanner(this.listener.activity).stopScan(LockChainActivity.getScanCallback(this.listener.activity));
						try{
							this.listener.activity.progressDialog.dismiss();
							this.listener.activity.progressDialog = null;
							this.listener.activity.progressDialog = ProgressDialog.show(this.listener.activity, "", this.listener.activity.getText(R.string.str_connecting_lock), true);
						} catch(Exception e) {}
						LockChainActivity.connectToDevice(this.listener.activity);
					}
				}
			}
			catch (Exception e) {}
		}
	}
}
