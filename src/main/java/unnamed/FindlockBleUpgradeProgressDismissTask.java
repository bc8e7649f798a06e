package unnamed;

final class FindlockBleUpgradeProgressDismissTask implements Runnable
{
    private FindlockBleFirmwareUpgradeHandler owner;

    FindlockBleUpgradeProgressDismissTask( FindlockBleFirmwareUpgradeHandler reference )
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
