/*
 * Switches the lock-setup screen to the timed lock type when its compound button becomes checked.
 * It shows the timed options panel and makes the hold-time field focusable. It checks only the
 * timed radio among the basic lock types, hides the chain configuration button and clears the
 * advanced lock type group.
 */
package unnamed;

import se.evvitor.sttmobile.R;

import android.view.View;
import android.widget.CompoundButton;
import android.widget.RadioGroup;

import se.evvitor.sttmobile.activity.LockAdminVisitActivity;

public final class AutoModeCheckListener implements CompoundButton.OnCheckedChangeListener {

    private LockAdminVisitActivity activity;

    public AutoModeCheckListener(LockAdminVisitActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Unchecking does nothing here, so the views keep whatever state the newly checked option
        // sets up.
        if (isChecked) {
            LockAdminVisitActivity.getTimedOptionsPanel(activity).setVisibility(View.VISIBLE);
            LockAdminVisitActivity.getHoldTimeField(activity).setFocusable(true);
            LockAdminVisitActivity.getLockTypeStandardRadio(activity).setChecked(false);
            LockAdminVisitActivity.getLockTypeSilentRadio(activity).setChecked(false);
            LockAdminVisitActivity.getLockTypeRemoteRadio(activity).setChecked(false);
            LockAdminVisitActivity.getLockTypeHoldRadio(activity).setChecked(false);
            // Clearing the other four radios first leaves the timed radio as the only checked
            // basic lock type.
            LockAdminVisitActivity.getLockTypeTimedRadio(activity).setChecked(true);
            LockAdminVisitActivity.getChainConfigButton(activity).setVisibility(View.GONE);
            ((RadioGroup) activity.findViewById(R.id.advanced_lock_type_grp)).clearCheck();
        }
    }
}
