/*
 * A dialog button listener for the tag registration screen whose onClick does nothing.
 */
package unnamed;

import android.content.DialogInterface;

import se.evvitor.sttmobile.activity.TagRegistrationActivity;

public final class NoopDialogClickListener implements DialogInterface.OnClickListener {
    private TagRegistrationActivity activity;

    public NoopDialogClickListener(TagRegistrationActivity tagRegistrationActivity) {
    }

    public final void onClick(DialogInterface dialogInterface, int i) {
    }
}
