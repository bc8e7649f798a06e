/*
 * Click handler that treats the action button's tag as a two-state switch. Tag 0 applies the
 * started state with 1 and starts the visit, tag 1 ends the visit, and any other tag does nothing.
 */
package unnamed;

import android.view.View;

import se.evvitor.sttmobile.activity.PersonalActivity;

public final class PersonalToggleClickListener
implements View.OnClickListener {
    private PersonalActivity activity;

    public PersonalToggleClickListener(PersonalActivity personalActivity) {
        this.activity = personalActivity;
    }

    @Override
    public final void onClick(View view) {
        if (PersonalActivity.getActionButton(this.activity).getTag().equals(0)) {
            PersonalActivity.applyStartedState(this.activity, 1);
            PersonalActivity.startVisit(this.activity);
        } else if (PersonalActivity.getActionButton(this.activity).getTag().equals(1)) {
            PersonalActivity.endVisit(this.activity);
        }
    }
}
