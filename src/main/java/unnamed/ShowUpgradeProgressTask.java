/*
 * UI-thread task that sets up the handler's wait dialog with the info title and progress text, and
 * shows it while the activity is visible.
 */
package unnamed;

import se.evvitor.sttmobile.R;

final class ShowUpgradeProgressTask implements Runnable
{
    private FindlockBleFirmwareUpgradeHandler owner;

    ShowUpgradeProgressTask( FindlockBleFirmwareUpgradeHandler reference )
    {
        owner = reference;
    }

    public final void run()
    {
        owner.waitDialog.setTitle( owner.activity.getText( R.string.info_title ) );
        owner.waitDialog.setMessage( owner.activity.getText( R.string.info_progress_okay ) );
        // Not cancelable, so Back does not close it; ShowUpgradeErrorTask and
        // ShowUpgradeSuccessTask are the ones that dismiss it.
        owner.waitDialog.setCancelable( false );
        if ( owner.activity.visible == true ) {
            owner.waitDialog.show();  
        }
    }
}
