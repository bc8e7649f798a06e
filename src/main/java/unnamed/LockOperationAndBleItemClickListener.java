/*
 * Returns the tapped lock entry to whoever started LockOperationAndBleActivity. Before finishing,
 * it stops the scanning that may still be running. It then puts the entry into the activity's
 * intent under the key myLockUserInfo and sets RESULT_OK.
 */
package unnamed;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import se.evvitor.sttmobile.activity.LockOperationAndBleActivity;
import se.evvitor.sttmobile.activity.LockUserInfo;

public final class LockOperationAndBleItemClickListener implements AdapterView.OnItemClickListener {
	private ListView listView;
	private LockOperationAndBleActivity activity;

	public LockOperationAndBleItemClickListener(LockOperationAndBleActivity activity, ListView listView) {
		this.activity = activity;
		this.listView = listView;
	}

	@Override
	public void onItemClick(AdapterView adapterView, View view, int index, long position) {
		LockUserInfo lockInfo = (LockUserInfo) listView.getItemAtPosition(index);
		// For this legacy device type, pending message 4 is removed first; that message would stop
		// the LE scan and start classic discovery after the activity has finished.
		if (lockInfo.lockInfo.legacyDeviceType == 3) {
			LockOperationAndBleActivity.getHandler(activity).removeMessages(4);
			// The scanning flag is cleared before stopLeScan, in the same order as in
			// LockOperationHandler.
			if (LockOperationAndBleActivity.isLeScanning(activity)) {
				LockOperationAndBleActivity.clearLeScanning(activity, false);
				LockOperationAndBleActivity.getBluetoothAdapter(activity).stopLeScan(LockOperationAndBleActivity.getLeScanCallback(activity));
			}
		}
		// Classic discovery is cancelled for every entry, whatever its device type.
		if (LockOperationAndBleActivity.getBluetoothAdapter(activity).isDiscovering()) {
			LockOperationAndBleActivity.getBluetoothAdapter(activity).cancelDiscovery();
		}
		Bundle bundle = new Bundle();
		// Needs LockUserInfo to be Serializable; the caller reads it back under the same key.
		bundle.putSerializable("myLockUserInfo", lockInfo);
		activity.intent.putExtras(bundle);
		activity.setResult(Activity.RESULT_OK, activity.intent);
		activity.finish();
	}
}
