/*
 * Dialog button listener that finishes the tag registration activity; neither the dialog nor the
 * button index is read.
 */
package unnamed;

import android.content.DialogInterface;

import se.evvitor.sttmobile.activity.TagRegistrationActivity;

public final class TagRegistrationDialogFinisher implements DialogInterface.OnClickListener {
    private TagRegistrationActivity activity;

    public TagRegistrationDialogFinisher(TagRegistrationActivity tagRegistrationActivity) {
        this.activity = tagRegistrationActivity;
    }

    public final void onClick(DialogInterface dialogInterface, int i) {
        this.activity.finish();
    }
}
