/*
 * Shows the audio silent panel while its compound button is checked and sets it to GONE when
 * unchecked. With GONE, the panel takes no layout space while the option is off.
 */
package unnamed;

import android.view.View;
import android.widget.CompoundButton;

import se.evvitor.sttmobile.activity.LockAdminVisitActivity;

public final class VisibilityToggleListener implements CompoundButton.OnCheckedChangeListener {

    private LockAdminVisitActivity activity;

    public VisibilityToggleListener(LockAdminVisitActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            LockAdminVisitActivity.getAudioSilentPanel(activity).setVisibility(View.VISIBLE);
        } else {
            LockAdminVisitActivity.getAudioSilentPanel(activity).setVisibility(View.GONE);
        }
    }
}
