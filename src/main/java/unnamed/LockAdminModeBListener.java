package unnamed;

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
            LockAdminVisitActivity.getOptionsPanel(activity).setVisibility(8);
            LockAdminVisitActivity.getModeCButton(activity).setChecked(false);
            LockAdminVisitActivity.getModeAButton(activity).setChecked(false);
            LockAdminVisitActivity.getModeDButton(activity).setChecked(false);
            LockAdminVisitActivity.getModeBButton(activity).setChecked(true);
            LockAdminVisitActivity.getExtraOptionsPanel(activity).setVisibility(8);
            ((RadioGroup)activity.findViewById(R.id.lock_admin_d_group)).clearCheck();
        }
    }
}
