package unnamed;

import android.widget.CompoundButton;
import android.widget.RadioGroup;

import se.evvitor.sttmobile.activity.LockAdminVisitActivity;

public final class LockAdminModeAListener
        implements android.widget.CompoundButton.OnCheckedChangeListener
{

    private LockAdminVisitActivity activity;

    public LockAdminModeAListener(LockAdminVisitActivity lockadminvisitactivity)
    {
        activity = lockadminvisitactivity;
    }

    public final void onCheckedChanged(CompoundButton compoundbutton, boolean flag)
    {
        if(flag)
        {
            LockAdminVisitActivity.getOptionsPanel(activity).setVisibility(8);
            LockAdminVisitActivity.getModeCButton(activity).setChecked(false);
            LockAdminVisitActivity.getModeBButton(activity).setChecked(false);
            LockAdminVisitActivity.getModeDButton(activity).setChecked(false);
            LockAdminVisitActivity.getModeAButton(activity).setChecked(true);
            LockAdminVisitActivity.getExtraOptionsPanel(activity).setVisibility(8);
            ((RadioGroup)activity.findViewById(R.id.lock_admin_c_group)).clearCheck();
        }
    }
}
