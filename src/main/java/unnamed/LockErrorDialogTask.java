/*
 * UI-thread task that reports a failed unlock for FindlockBleVisitUnlockCallback. It dismisses the
 * owner's progress dialog if it is showing, clears the app's current visit, and then shows one
 * error dialog chosen by the error code, but only while the activity is visible.
 */
package unnamed;

final class LockErrorDialogTask implements Runnable
{
    private FindlockBleVisitUnlockCallback owner;

    private int errorCode;

    LockErrorDialogTask( FindlockBleVisitUnlockCallback reference, int error )
    {
            owner = reference; errorCode = error;
        }

    public final void run()
    {
        if ( owner.progressDialog.isShowing() ) {
            // Any exception from dismiss is ignored, so the visit is still cleared afterwards.
            try {
                owner.progressDialog.dismiss();
            } catch ( Exception ex ) {
                // handled by not crashing
            }
        }

        // Cleared before the visibility check, so it happens even when no dialog can be shown.
        owner.activity.getApp().currentVisit = null;  
        if ( owner.activity.visible == true ) {
            // maps the lock error code to the matching dialog
            if ( errorCode == 7 ) {
                // Code 7 shows dialog 3, 70 shows 22, 71 shows 20, and any other code shows 21;
                // the inner visible checks repeat the outer one.
                owner.activity.showDialog( 3 );
            } else if ( errorCode == 70 ) {
                if ( owner.activity.visible == true ) {
                    owner.activity.showDialog( 22 );
                }
            } else if ( errorCode == 71 ) {
                if ( owner.activity.visible == true ) {
                    owner.activity.showDialog( 20 );
                }
            } else {
                if ( owner.activity.visible == true ) {
                    owner.activity.showDialog( 21 );
                }
            }
        }
    }
}
