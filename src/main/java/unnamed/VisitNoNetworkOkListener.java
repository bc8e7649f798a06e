package unnamed;

import android.content.DialogInterface;

import se.evvitor.sttmobile.activity.VisitActivity;

/**
 * Button handler whose only effect is to cancel the dialog it belongs to.
 */
public final class VisitNoNetworkOkListener implements DialogInterface.OnClickListener {
    private VisitActivity activity;

    public VisitNoNetworkOkListener(VisitActivity activity) {
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialog, int id) {
        dialog.cancel();
    }
}
