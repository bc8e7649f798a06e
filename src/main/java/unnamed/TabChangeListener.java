/*
 * Adjusts the admin screen when the user switches tabs. Entering the advanced setup tab shows
 * dialog 13 when there is no lock, or dialog 14 when its settings are missing. It then reveals the
 * unlock, lock and unlock-command buttons, and shows the chain configuration button only for lock
 * type 4. Any other tab hides all four buttons.
 */
package unnamed;

import se.evvitor.sttmobile.R;

import android.view.View;
import android.widget.TabHost;

import se.evvitor.sttmobile.activity.LockAdminVisitActivity;

public final class TabChangeListener implements TabHost.OnTabChangeListener {

    private LockAdminVisitActivity activity;

    public TabChangeListener(LockAdminVisitActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onTabChanged(String tabId) {
        // The tab is matched by comparing its id with the localized advanced setup tab string.
        if (tabId.equals(this.activity.getString(R.string.advanced_setup_tab))) {
            if (LockAdminVisitActivity.getCurrentLock() == null) {
                this.activity.showDialog(13);
            } else if (LockAdminVisitActivity.getCurrentLock().getDeviceType() == 3) {
                if (LockAdminVisitActivity.getCurrentLock().getBleGenericValues() == null) {
                    this.activity.showDialog(14);
                }
            } else if (LockAdminVisitActivity.getCurrentLock().lockConfiguration() == null) {
                this.activity.showDialog(14);
            }
            // These buttons are shown even when dialog 13 or 14 was raised above.
            LockAdminVisitActivity.getUnlockButton(this.activity).setVisibility(View.VISIBLE);
            LockAdminVisitActivity.getLockButton(this.activity).setVisibility(View.VISIBLE);
            LockAdminVisitActivity.getUnlockCommandButton(this.activity).setVisibility(View.VISIBLE);
            // Without a lock or BLE generic values, the chain button keeps whatever visibility it
            // already had.
            if (LockAdminVisitActivity.getCurrentLock() != null &&
                    LockAdminVisitActivity.getCurrentLock().getBleGenericValues() != null) {
                if (LockAdminVisitActivity.getCurrentLock().getBleGenericValues().lock_type == 4) {
                    LockAdminVisitActivity.getChainConfigButton(this.activity).setVisibility(View.VISIBLE);
                } else {
                    LockAdminVisitActivity.getChainConfigButton(this.activity).setVisibility(View.GONE);
                }
            }
        } else {
            LockAdminVisitActivity.getUnlockButton(this.activity).setVisibility(View.GONE);
            LockAdminVisitActivity.getLockButton(this.activity).setVisibility(View.GONE);
            LockAdminVisitActivity.getUnlockCommandButton(this.activity).setVisibility(View.GONE);
            LockAdminVisitActivity.getChainConfigButton(this.activity).setVisibility(View.GONE);
        }
    }
}
