package unnamed;

import android.content.DialogInterface;

import se.evvitor.sttmobile.activity.VisitActivity;

/**
 * Button handler with no action of its own.
 */
public final class VisitNoLockOrUpgradeFailedOkListener implements DialogInterface.OnClickListener {
    private VisitActivity activity;

    public VisitNoLockOrUpgradeFailedOkListener(VisitActivity activity) {
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialog, int id) {
    }
}
