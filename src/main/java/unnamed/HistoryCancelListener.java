/*
 * Dialog button listener for HistoryActivity whose click only cancels the clicked dialog and
 * leaves the activity open.
 */
package unnamed;

import android.content.DialogInterface;

import se.evvitor.sttmobile.activity.HistoryActivity;

public final class HistoryCancelListener implements DialogInterface.OnClickListener {

    private HistoryActivity activity;

    public HistoryCancelListener( HistoryActivity activ ) {
    }

    public final void onClick(final DialogInterface dialog, final int n) {
        dialog.cancel();
    }
}
