/*
 * OK-button handler for the alert built by AlertDialogShower; its click does nothing, so the
 * button only closes the dialog.
 */
package unnamed;

import android.content.DialogInterface;

final class AlertOkListener implements DialogInterface.OnClickListener {
    private AlertDialogShower owner;

    AlertOkListener(AlertDialogShower alertDialogShower) {
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
    }
}
