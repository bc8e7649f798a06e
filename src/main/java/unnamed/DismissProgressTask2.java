package unnamed;

final class DismissProgressTask2 implements Runnable
{
    private FirmwareUpgradeHandler2 owner;

    DismissProgressTask2( FirmwareUpgradeHandler2 reference )
    {
        owner = reference;
    }

    public final void run()
    {
        // While the activity is hidden, the progress dialog is left as it is.
        if ( owner.activity.visible == true ) {
            owner.progressDialog.dismiss();
        }
    }
}
