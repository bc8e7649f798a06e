package unnamed;

import android.content.DialogInterface;

final class ErrorDialogOkListener2 implements DialogInterface.OnClickListener {
    private UpgradeErrorDialogShower owner;

    ErrorDialogOkListener2(UpgradeErrorDialogShower upgradeErrorDialogShower) {
    }

    /**
     * The dialog button closes the dialog itself; nothing more runs on OK.
     */
    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
    }
}
