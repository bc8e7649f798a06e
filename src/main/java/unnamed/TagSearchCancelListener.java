/*
 * Button listener that clears the session's active-visit flag and then finishes the tag search
 * activity.
 */
package unnamed;

import android.view.View;

import se.evvitor.sttmobile.activity.TagSearchActivity;

public final class TagSearchCancelListener implements View.OnClickListener {
    private TagSearchActivity activity;

    public TagSearchCancelListener(TagSearchActivity tagSearchActivity) {
        this.activity = tagSearchActivity;
    }

    public final void onClick(View view) {
        // The flag is cleared before finishing, so code that checks hasActiveVisit afterwards sees
        // no active visit.
        this.activity.getApp().hasActiveVisit = false;
        this.activity.finish();
    }
}
