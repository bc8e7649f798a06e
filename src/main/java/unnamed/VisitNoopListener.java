/*
 * A button listener whose click does nothing, leaving the dialog to whatever it does itself on a
 * button press.
 */
package unnamed;

import android.content.DialogInterface;

import se.evvitor.sttmobile.activity.VisitActivity;

public final class VisitNoopListener implements DialogInterface.OnClickListener {
    private VisitActivity activity;

    public VisitNoopListener(VisitActivity activity) {
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialog, int id) {
    }
}
