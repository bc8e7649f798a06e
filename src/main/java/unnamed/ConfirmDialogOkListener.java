/*
 * OK-button handler for the confirm dialog from ConfirmDialogShower; its click does nothing, so
 * the button only closes the dialog.
 */
package unnamed;

import android.content.DialogInterface;

final class ConfirmDialogOkListener implements DialogInterface.OnClickListener {
    private ConfirmDialogShower owner;

    ConfirmDialogOkListener(ConfirmDialogShower confirmDialogShower) {
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
    }
}
