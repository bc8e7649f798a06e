package unnamed;

import android.content.DialogInterface;

import se.evvitor.sttmobile.activity.FindlockAndBleActivity;

/**
 * Dialog button listener that only cancels the dialog it was clicked in.
 */
public final class DialogCancelListener implements DialogInterface.OnClickListener {

    private FindlockAndBleActivity activity;

    public DialogCancelListener( FindlockAndBleActivity activ ) {
    }

    public final void onClick(final DialogInterface dialog, final int n) {
        // Cancel, not dismiss, so the dialog's cancel listener runs too.
        dialog.cancel();
    }
}
