/*
 * Button listener that finishes the tag registration activity when it is clicked.
 */
package unnamed;

import android.view.View;

import se.evvitor.sttmobile.activity.TagRegistrationActivity;

public final class TagRegistrationCancelListener implements View.OnClickListener {
    private TagRegistrationActivity activity;

    public TagRegistrationCancelListener(TagRegistrationActivity tagRegistrationActivity) {
        this.activity = tagRegistrationActivity;
    }

    public final void onClick(View view) {
        this.activity.finish();
    }
}
