/*
 * Delayed task posted when the login result byte is nonzero. It closes the service, cancels
 * handler messages 8 and 11, dismisses any progress dialog, and finishes the activity with
 * RESULT_CANCELED, carrying an empty BleConfigurationValues, the lock and the ResultCode chosen by
 * the receiver.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;

import se.evvitor.sttmobile.ble.LockChainActivity;
import se.evvitor.sttmobile.ble.data.BleConfigurationValues;

final class ResultFinishTask implements Runnable
{

	private GattBroadcastReceiver receiver;
	private int resultCode;

	ResultFinishTask(GattBroadcastReceiver receiver, int resultCode) {
		this.receiver = receiver;
		this.resultCode = resultCode;
	}

	public final void run()
	{
		{
			LockChainActivity.getService(this.receiver.activity).close();
		}

		{
			LockChainActivity.getHandler(this.receiver.activity).removeMessages(8);
		}

		try{
			if(this.receiver.activity.progressDialog != null)
			{ 
				this.receiver.activity.progressDialog.dismiss();
			}
		} catch(Exception e) {}

		{
			LockChainActivity.getHandler(this.receiver.activity).removeMessages(11);
		}

		// No status frame was decoded on this path, so a newly built values object fills the
		// configuration extra.
		BleConfigurationValues values = new BleConfigurationValues();
		{
			if(this.receiver.activity.intent == null)
			{
				this.receiver.activity.intent = new Intent();
			}

			BleValuesLogger.logValues(LockChainActivity.getLockAddress(this.receiver.activity),LockChainActivity.getCommand(this.receiver.activity),values);
			this.receiver.activity.intent.putExtra(LockChainActivity.EXTRA_CONFIGURATION_VALUES, values);
			this.receiver.activity.intent.putExtra("Lock", this.receiver.activity.lock);
			// The code is 0 or 2 as set by the receiver from the lock's result byte.
			this.receiver.activity.intent.putExtra("ResultCode", this.resultCode);
		}
		this.receiver.activity.setResult(Activity.RESULT_CANCELED, this.receiver.activity.intent);
		this.receiver.activity.finish();
	}
}
