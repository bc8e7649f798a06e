/*
 * Dialog button handler for the lock-finding screen that only cancels its dialog. The activity is
 * left untouched.
 */
package unnamed;

import android.content.DialogInterface;

import se.evvitor.sttmobile.activity.FindlockActivity;

public final class UpgradeDialogCancelListener implements DialogInterface.OnClickListener {
	
	private FindlockActivity activity;

    public UpgradeDialogCancelListener(FindlockActivity activity) {
     }

  	@Override
  	public final void onClick(DialogInterface dialog, int which) {

  		dialog.cancel();
    }
}
