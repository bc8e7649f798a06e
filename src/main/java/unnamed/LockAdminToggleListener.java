/*
 * Keeps the blacklist address field enabled only while the watched button is unchecked, so
 * checking the button locks the field and unchecking it unlocks the field.
 */
package unnamed;

import android.widget.CompoundButton;

import se.evvitor.sttmobile.activity.LockAdminVisitActivity;

public final class LockAdminToggleListener
        implements android.widget.CompoundButton.OnCheckedChangeListener
{

    private LockAdminVisitActivity activity;

    public LockAdminToggleListener(LockAdminVisitActivity lockadminvisitactivity)
    {
        activity = lockadminvisitactivity;
    }

    public final void onCheckedChanged(CompoundButton compoundbutton, boolean flag)
    {
        boolean flag1;
        if(!flag)
            flag1 = true;
        else
            flag1 = false;
        // flag1 is the inverse of flag; for example, checked (true) disables the field.
        LockAdminVisitActivity.getBlacklistAddressField(activity).setEnabled(flag1);
    }
}
