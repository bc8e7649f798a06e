/*
 * Acts only when its button becomes checked. It hides the timed options panel and the chain
 * configuration button, unchecks the hold, silent and remote lock type radios, and checks
 * standard. It then clears every selection in lock_admin_d_group, and an unchecked event changes
 * nothing.
 */
package unnamed;

import se.evvitor.sttmobile.R;

import android.view.View;
import android.widget.CompoundButton;
import android.widget.RadioGroup;

import se.evvitor.sttmobile.activity.LockAdminVisitActivity;

public final class LockAdminModeBListener
        implements android.widget.CompoundButton.OnCheckedChangeListener
{

    private LockAdminVisitActivity activity;

    public LockAdminModeBListener(LockAdminVisitActivity lockadminvisitactivity)
    {
        activity = lockadminvisitactivity;
    }

    public final void onCheckedChanged(CompoundButton compoundbutton, boolean flag)
    {
        if(flag)
        {
            // Unchecking the other three radios first leaves standard as the only lock type that
            // ends up selected.
            LockAdminVisitActivity.getTimedOptionsPanel(activity).setVisibility(View.GONE);
            LockAdminVisitActivity.getLockTypeHoldRadio(activity).setChecked(false);
            LockAdminVisitActivity.getLockTypeSilentRadio(activity).setChecked(false);
            LockAdminVisitActivity.getLockTypeRemoteRadio(activity).setChecked(false);
            LockAdminVisitActivity.getLockTypeStandardRadio(activity).setChecked(true);
            LockAdminVisitActivity.getChainConfigButton(activity).setVisibility(View.GONE);
            ((RadioGroup)activity.findViewById(R.id.lock_admin_d_group)).clearCheck();
        }
    }
}
