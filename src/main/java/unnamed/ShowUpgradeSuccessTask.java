/*
 * UI-thread task that ends a firmware upgrade with success. It dismisses the handler's wait
 * dialog, fills the handler's result dialog with the info title, the done text and an OK button,
 * and shows it only while the activity is visible.
 */
package unnamed;

import se.evvitor.sttmobile.R;

final class ShowUpgradeSuccessTask implements Runnable
{
    private FindlockBleFirmwareUpgradeHandler owner;

    ShowUpgradeSuccessTask( FindlockBleFirmwareUpgradeHandler reference )
    {
        owner = reference;
    }

    public final void run()
    {
        owner.waitDialog.dismiss();
        // All three fields are set again because ShowUpgradeErrorTask writes to the same
        // resultDialog.
        owner.resultDialog.setTitle( owner.activity.getText( R.string.info_title ) );
        owner.resultDialog.setMessage( owner.activity.getText( R.string.info_progress_done ) );
        owner.resultDialog.setButton( owner.activity.getText( R.string.button_label_OK ),
                new SuccessDialogOkListener(this) );
        if ( owner.activity.visible == true ) {
            owner.resultDialog.show();
        }
    }
}
