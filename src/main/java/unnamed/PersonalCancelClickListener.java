/*
 * Click handler that drops the application's current visit, then finishes the personal screen, so
 * the application state is left with no current visit.
 */
package unnamed;

import android.view.View;

import se.evvitor.sttmobile.activity.PersonalActivity;

public final class PersonalCancelClickListener
implements View.OnClickListener {
    private PersonalActivity activity;

    public PersonalCancelClickListener(PersonalActivity personalActivity) {
        this.activity = personalActivity;
    }

    @Override
    public final void onClick(View view) {
        this.activity.getApp().currentVisit = null;
        this.activity.finish();
    }
}
