/*
 * UI-thread task that ends a firmware upgrade with an error. It dismisses the handler's wait
 * dialog, fills the handler's result dialog with the info title, the error text and an OK button,
 * and shows it only while the activity is visible.
 */
package unnamed;

import se.evvitor.sttmobile.R;

final class ShowUpgradeErrorTask implements Runnable
{
    private FindlockBleFirmwareUpgradeHandler owner;

    ShowUpgradeErrorTask( FindlockBleFirmwareUpgradeHandler reference )
    {
        owner = reference;
    }

    public final void run()
    {
        owner.waitDialog.dismiss();
        // ShowUpgradeSuccessTask fills the same resultDialog, so the title, message and button are
        // all set again each time.
        owner.resultDialog.setTitle( owner.activity.getText( R.string.info_title ) );
        owner.resultDialog.setMessage( owner.activity.getText( R.string.info_progress_error ) );
        owner.resultDialog.setButton( owner.activity.getText( R.string.button_label_OK ),
                new ErrorDialogOkListener(this) );
        if ( owner.activity.visible == true ) {
            owner.resultDialog.show();
        }
    }
}
