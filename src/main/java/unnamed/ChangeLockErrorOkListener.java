package unnamed;

import android.content.DialogInterface;

final class ChangeLockErrorOkListener implements DialogInterface.OnClickListener {
    private UpgradeErrorDialogShower owner;

    ChangeLockErrorOkListener(UpgradeErrorDialogShower upgradeErrorDialogShower) {
    }

    /**
     * The dialog button closes the dialog itself; nothing more runs on OK.
     */
    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
    }
}
