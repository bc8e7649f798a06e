/*
 * Runs on the UI thread for each LE scan hit reported through LeScanListener. While scanning is
 * still flagged it compares the device address with the lock address; on a match it stores the
 * device, clears the scanning flag, stops the scan, swaps the progress dialog for a connecting one
 * and starts the connection.
 */
package unnamed;

import android.app.ProgressDialog;
import android.bluetooth.BluetoothDevice;

import se.evvitor.sttmobile.ble.LockChainActivity;
import se.evvitor.sttmobile.R;

final class LeDeviceFoundTask implements Runnable
{
	private LeScanListener listener;
	private BluetoothDevice device;
	
	LeDeviceFoundTask(LeScanListener listener, BluetoothDevice device)
	{
		this.listener = listener;
		this.device = device;
	}

	@Override
	public final void run() {
		// Any exception, including a null lock address at equals, is swallowed, so a bad hit only
		// skips this device.
		try
		{
			// The scanning check drops hits that were already queued to the UI thread when an
			// earlier match stopped the scan.
			if (LockChainActivity.isScanning(this.listener.activity) && this.device != null && this.device.getAddress() != null)
			{
				MessageLog.log("Found scanned address: " + this.device.getAddress());
				MessageLog.log("Address to connect to: " + LockChainActivity.getLockAddress(this.listener.activity));
				if (LockChainActivity.getLockAddress(this.listener.activity).equals(this.device.getAddress()))
				{
					this.listener.activity.device = this.device;
					LockChainActivity.clearScanning(this.listener.activity, false);
					LockChainActivity.getBluetoothAdapter(this.listener.activity).stopLeScan(LockChainActivity.getLeScanCallback(this.listener.activity));
					try{
						this.listener.activity.progressDialog.dismiss();
						this.listener.activity.progressDialog = null;
						this.listener.activity.progressDialog = ProgressDialog.show(this.listener.activity, "", this.listener.activity.getText(R.string.str_connecting_lock), true);
					} catch(Exception e) {}
					LockChainActivity.connectToDevice(this.listener.activity);
				}
			}
		} catch(Exception e) {}
	}
}
