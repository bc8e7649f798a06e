/*
 * Dialog button handler that cancels the dialog and then switches the visit activity's tab host to
 * the first tab, index 0.
 */
package unnamed;

import android.content.DialogInterface;

import se.evvitor.sttmobile.activity.VisitActivity;

public final class CurrentTabClickListener implements DialogInterface.OnClickListener {
    private VisitActivity activity;

    public CurrentTabClickListener(VisitActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
        this.activity.tabHost.setCurrentTab(0);
    }
}
