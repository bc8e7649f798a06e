/*
 * ScanCallback for the BluetoothLeScanner scan that posts each result to ScanResultTask on the UI
 * thread, where it is matched against the lock address.
 */
package unnamed;

import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;

import se.evvitor.sttmobile.ble.LockChainActivity;

public final class ScanResultListener extends ScanCallback
{
	final LockChainActivity activity;

	private ScanResultListener(LockChainActivity activity) {
		super();
		this.activity = activity;
	}

	public ScanResultListener(LockChainActivity activity, byte ignored) {
		this(activity);
	}

	public final void onScanResult(int callbackType, ScanResult result)
	{
		this.activity.runOnUiThread(new ScanResultTask(this, result));
	}
}
