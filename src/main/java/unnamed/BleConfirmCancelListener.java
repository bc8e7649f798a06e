/*
 * Dialog button handler for the Bluetooth lock screen whose click only cancels the dialog that
 * raised it. It leaves the activity and its state untouched.
 */
package unnamed;

import android.content.DialogInterface;

import se.evvitor.sttmobile.activity.FindlockAndBleActivity;

public final class BleConfirmCancelListener implements DialogInterface.OnClickListener {
	
	private FindlockAndBleActivity activity;

    public BleConfirmCancelListener(FindlockAndBleActivity activity) {
    }

  	@Override
  	public final void onClick(DialogInterface dialog, int which) {
  		dialog.cancel();
    }
}
