/*
 * Dialog button listener that cancels the clicked dialog and then finishes the activity it was
 * given, so the button leaves the screen.
 */
package unnamed;

import android.content.DialogInterface;

import se.evvitor.sttmobile.activity.FindlockAndBleActivity;

public final class FinishActivityOnClickListener implements DialogInterface.OnClickListener {

    private FindlockAndBleActivity activity;

    public FinishActivityOnClickListener( FindlockAndBleActivity activ ) {
        activity = activ;
    }

    public final void onClick(final DialogInterface dialog, final int n) {
        dialog.cancel();
        // The dialog is cancelled first, so it is closed before the activity finishes.
        activity.finish();
    }
}
