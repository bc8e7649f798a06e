/*
 * Switches the lock-setup screen to the hold lock type when its compound button becomes checked.
 * It shows the timed options panel, makes the hold-time field focusable and checks only the hold
 * radio among the standard, silent, remote and hold radios. It also hides the chain configuration
 * button and clears the advanced lock type group.
 */
package unnamed;

import se.evvitor.sttmobile.R;

import android.view.View;
import android.widget.CompoundButton;
import android.widget.RadioGroup;

import se.evvitor.sttmobile.activity.LockAdminVisitActivity;

public final class ManualModeCheckListener implements CompoundButton.OnCheckedChangeListener {

    private LockAdminVisitActivity activity;

    public ManualModeCheckListener(LockAdminVisitActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Unchecking is ignored, and the timed radio is left as it was.
        if (isChecked) {
            LockAdminVisitActivity.getTimedOptionsPanel(activity).setVisibility(View.VISIBLE);
            LockAdminVisitActivity.getHoldTimeField(activity).setFocusable(true);
            LockAdminVisitActivity.getLockTypeStandardRadio(activity).setChecked(false);
            LockAdminVisitActivity.getLockTypeSilentRadio(activity).setChecked(false);
            LockAdminVisitActivity.getLockTypeRemoteRadio(activity).setChecked(false);
            LockAdminVisitActivity.getLockTypeHoldRadio(activity).setChecked(true);
            LockAdminVisitActivity.getChainConfigButton(activity).setVisibility(View.GONE);
            ((RadioGroup) activity.findViewById(R.id.advanced_lock_type_grp)).clearCheck();
        }
    }
}
