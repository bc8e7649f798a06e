package unnamed;

final class ShowUpgradeErrorTask implements Runnable
{
    private FirmwareUpgradeHandler2 owner;

    ShowUpgradeErrorTask( FirmwareUpgradeHandler2 reference )
    {
        owner = reference;
    }

    /**
     * The wait dialog closes first. The shared result dialog is always filled in, but it is shown
     * only while the activity is visible.
     */
    public final void run()
    {
        owner.waitDialog.dismiss();
        owner.resultDialog.setTitle( owner.activity.getText( 2131165193 ) );
        owner.resultDialog.setMessage( owner.activity.getText( 2131165192 ) );
        owner.resultDialog.setButton( owner.activity.getText( 2131165291 ),
                new ErrorDialogOkListener(this) );
        if ( owner.activity.visible == true ) {
            owner.resultDialog.show();
        }
    }
}
