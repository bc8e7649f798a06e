/*
 * OK button listener for the lock failure alert. When the activity's pending lock recommends a
 * firmware upgrade it shows dialog 1; otherwise the click only closes the alert.
 */
package unnamed;

import android.content.DialogInterface;

import se.evvitor.sttmobile.activity.FindlockAndBleActivity;

final class UpgradeDialogClickListener implements DialogInterface.OnClickListener
{
    private LockMessageCallback owner;

    UpgradeDialogClickListener( LockMessageCallback reference )
    {
            owner = reference;
        }

    public final void onClick(DialogInterface dialog, int which)
    {
        // Relies on LockMessageCallback.onFailure having stored the pending lock before the alert
        // appeared.
        if ( FindlockAndBleActivity.getPendingLock( owner.activity ).isUpgradeRecommended() ) {
            owner.activity.showDialog( 1 );
        }
    }
}
