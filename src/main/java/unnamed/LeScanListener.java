/*
 * Callback for BluetoothAdapter LE scans that passes each found device to LeDeviceFoundTask
 * through runOnUiThread, so activity state is only touched on the UI thread; rssi and the scan
 * record are ignored.
 */
package unnamed;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import se.evvitor.sttmobile.ble.LockChainActivity;

public final class LeScanListener implements BluetoothAdapter.LeScanCallback {
  final LockChainActivity activity;
  
  public LeScanListener(LockChainActivity activity) {
    this.activity = activity;
  }
  
  public final void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
    this.activity.runOnUiThread(new LeDeviceFoundTask(this, device));
  }
}
