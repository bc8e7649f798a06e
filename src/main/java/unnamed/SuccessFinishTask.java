/*
 * Delayed task posted after a status 0 frame when no log is being saved. It cancels handler
 * messages 8 and 11, dismisses the progress dialog, puts the decoded values and the lock into the
 * activity's intent and finishes with RESULT_OK.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;

import se.evvitor.sttmobile.ble.LockChainActivity;
import se.evvitor.sttmobile.ble.data.BleConfigurationValues;

final class SuccessFinishTask implements Runnable {

	private GattBroadcastReceiver receiver;
	private BleConfigurationValues values;
	
	SuccessFinishTask(GattBroadcastReceiver receiver, BleConfigurationValues values) {
		this.receiver = receiver;
		this.values = values;
	}

	public final void run()
	{
		{
			// The service is not touched here because the receiver disconnected and closed it
			// before posting this task.
			LockChainActivity.getHandler(this.receiver.activity).removeMessages(8);
			LockChainActivity.getHandler(this.receiver.activity).removeMessages(11);
		}
		try{
			this.receiver.activity.progressDialog.dismiss();
		} catch(Exception e) {}
		{
			if(this.receiver.activity.intent == null)
			{
				this.receiver.activity.intent = new Intent();	
			}
			BleValuesLogger.logValues(LockChainActivity.getLockAddress(this.receiver.activity),LockChainActivity.getCommand(this.receiver.activity),this.values);
			this.receiver.activity.intent.putExtra(LockChainActivity.EXTRA_CONFIGURATION_VALUES, this.values);
			this.receiver.activity.intent.putExtra("Lock", this.receiver.activity.lock);
		}
		this.receiver.activity.setResult(Activity.RESULT_OK, this.receiver.activity.intent);
		this.receiver.activity.finish();
	}
}
