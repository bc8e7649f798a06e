/*
 * Dialog button listener that starts a firmware upgrade on the activity's pending lock, if there
 * is one, and then cancels the dialog. With no pending lock it only cancels.
 */
package unnamed;

import android.content.DialogInterface;

import se.evvitor.sttmobile.activity.FindlockAndBleActivity;

public final class ClearLockOnClickListener implements DialogInterface.OnClickListener {

    private FindlockAndBleActivity activity;

    public ClearLockOnClickListener( FindlockAndBleActivity activ ) {
        activity = activ;
    }

    public final void onClick(final DialogInterface dialog, final int n) {
        // The null check guards the upgrade call, and the pending lock is read once for the check
        // and again for the call.
        if ( FindlockAndBleActivity.getPendingLock( activity ) != null ) {
            FindlockAndBleActivity.runFirmwareUpgrade( activity, FindlockAndBleActivity.getPendingLock( activity ) );
        }
        dialog.cancel();
    }
}
