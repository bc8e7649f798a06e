/*
 * OK-button handler for the dialog from UpgradeRejectDialogShower; its click does nothing, so the
 * button only closes the dialog.
 */
package unnamed;

import android.content.DialogInterface;

final class RejectDialogOkListener implements DialogInterface.OnClickListener {
    private UpgradeRejectDialogShower owner;

    RejectDialogOkListener(UpgradeRejectDialogShower upgradeRejectDialogShower) {
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
    }
}
