/*
 * Dialog button listener that finishes the reason selection activity without setting a result
 * here.
 */
package unnamed;

import android.content.DialogInterface;

import se.evvitor.sttmobile.activity.ReasonSelectionActivity;

public final class ReasonSelectionCancelListener implements DialogInterface.OnClickListener {
    private ReasonSelectionActivity activity;

    public ReasonSelectionCancelListener(ReasonSelectionActivity reasonSelectionActivity) {
        this.activity = reasonSelectionActivity;
    }

    public final void onClick(DialogInterface dialogInterface, int i) {
        this.activity.finish();
    }
}
