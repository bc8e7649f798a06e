/*
 * Fills the lock administration form on the UI thread from a freshly loaded lock. It reads
 * displayed values from the lock passed in, and it decides visibility from the activity's static
 * basic and extended configuration, which LockConfigLoadListener sets just before posting this
 * runnable. Extended values equal to -2 hide their controls instead of filling them.
 */
package unnamed;

import se.evvitor.sttmobile.activity.LockAdminVisitActivity;
import se.jalrizo.mobile.lock.Lock;
import android.view.View;

final class LockConfigUpdater implements Runnable {
    private LockConfigLoadListener holder;
    private Lock lock;

    LockConfigUpdater(LockConfigLoadListener lockConfigLoadListener, Lock lock) {
        this.holder = lockConfigLoadListener;
        this.lock = lock;
    }

    @Override
    public final void run() {
        // The progress dialog is closed only while the activity is resumed; the form is filled
        // either way.
        if (LockAdminVisitActivity.isActivityResumed(this.holder.activity)) {
            this.holder.dialog.dismiss();
        }
        // The silent, remote and timed type radios are hidden for every loaded lock, before
        // updateVisibilityForType runs at the end.
        LockAdminVisitActivity.getLockTypeSilentRadio(this.holder.activity).setVisibility(View.GONE);
        LockAdminVisitActivity.getLockTypeRemoteRadio(this.holder.activity).setVisibility(View.GONE);
        LockAdminVisitActivity.getLockTypeTimedRadio(this.holder.activity).setVisibility(View.GONE);
        LockAdminVisitActivity.getSerialNumberLabel(this.holder.activity).setText("" + this.lock.lockConfiguration().getSerialNumber());
        LockAdminVisitActivity.getSerialNumberLabel(this.holder.activity).invalidate();
        LockAdminVisitActivity.getFirmwareVersionLabel(this.holder.activity).setText("" + this.lock.lockFirmwareVersion().toVersionString());
        LockAdminVisitActivity.getFirmwareVersionLabel(this.holder.activity).invalidate();
        // Each radio pair is set to opposite states, so exactly one of the pair is checked.
        LockAdminVisitActivity.getFlagOnRadio(this.holder.activity).setChecked(this.lock.lockConfiguration().isMountedRight);
        LockAdminVisitActivity.getFlagOffRadio(this.holder.activity).setChecked(!this.lock.lockConfiguration().isMountedRight);
        LockAdminVisitActivity.getAudioOnRadio(this.holder.activity).setChecked(this.lock.lockConfiguration().soundEnabled);
        LockAdminVisitActivity.getAudioOffRadio(this.holder.activity).setChecked(!this.lock.lockConfiguration().soundEnabled);
        LockAdminVisitActivity.getHighThresholdField(this.holder.activity).setText("" + this.lock.lockConfiguration().minimumWakeTime);
        LockAdminVisitActivity.getHighThresholdField(this.holder.activity).invalidate();
        LockAdminVisitActivity.getLowThresholdField(this.holder.activity).setText("" + this.lock.lockConfiguration().sessionMaxTime);
        LockAdminVisitActivity.getLowThresholdField(this.holder.activity).invalidate();
        LockAdminVisitActivity.getBatteryLevelField(this.holder.activity).setText("" + this.lock.lastBatteryStatus());
        // The battery level is shown but disabled, so it cannot be edited.
        LockAdminVisitActivity.getBatteryLevelField(this.holder.activity).setEnabled(false);
        LockAdminVisitActivity.getBatteryLevelField(this.holder.activity).invalidate();
        // Only lock type 2 shows the threshold panel and fills its timeout field from
        // maxTimeUnlock; every other type hides the panel.
        if (LockAdminVisitActivity.getLockConfig().lockType == 2) {
            LockAdminVisitActivity.getThresholdPanel(this.holder.activity).setVisibility(View.VISIBLE);
            LockAdminVisitActivity.getTimeoutField(this.holder.activity).setText("" + this.lock.extendedlockConfiguration().maxTimeUnlock);
            LockAdminVisitActivity.getTimeoutField(this.holder.activity).invalidate();
        } else {
            LockAdminVisitActivity.getThresholdPanel(this.holder.activity).setVisibility(View.GONE);
        }
        // -2 hides the feature panel; otherwise any positive boost time checks the on radio, and
        // zero or any other negative value checks the off radio.
        if (LockAdminVisitActivity.getExtendedLockConfig().hardCurrentBoostTime != -2) {
            LockAdminVisitActivity.getFirmwareFeaturePanel(this.holder.activity).setVisibility(View.VISIBLE);
            if (LockAdminVisitActivity.getExtendedLockConfig().hardCurrentBoostTime > 0) {
                LockAdminVisitActivity.getLockFlagOnRadio(this.holder.activity).setChecked(true);
                LockAdminVisitActivity.getLockFlagOffRadio(this.holder.activity).setChecked(false);
            } else {
                LockAdminVisitActivity.getLockFlagOnRadio(this.holder.activity).setChecked(false);
                LockAdminVisitActivity.getLockFlagOffRadio(this.holder.activity).setChecked(true);
            }
        } else {
            LockAdminVisitActivity.getFirmwareFeaturePanel(this.holder.activity).setVisibility(View.GONE);
        }
        if (LockAdminVisitActivity.getExtendedLockConfig().holdTimeUnlock != -2) {
            LockAdminVisitActivity.getHoldTimeField(this.holder.activity).setVisibility(View.VISIBLE);
            LockAdminVisitActivity.getLockTypeHoldRadio(this.holder.activity).setVisibility(View.VISIBLE);
            LockAdminVisitActivity.getLockTypeStandardRadio(this.holder.activity).setVisibility(View.VISIBLE);
            // Zero, negatives and 65536 show the default 3 and leave both radios as they were; any
            // other value is divided by 100 with truncation, so 500 shows 5 and 250 shows 2, and
            // the hold radio is selected.
            int holdTime = LockAdminVisitActivity.getExtendedLockConfig().holdTimeUnlock;
            if (holdTime <= 0) {
                LockAdminVisitActivity.getHoldTimeField(this.holder.activity).setText("3");
            } else if (holdTime == 65536) {
                LockAdminVisitActivity.getHoldTimeField(this.holder.activity).setText("3");
            } else {
                int displayValue = holdTime / 100;
                LockAdminVisitActivity.getHoldTimeField(this.holder.activity).setText("" + displayValue);
                LockAdminVisitActivity.getLockTypeHoldRadio(this.holder.activity).setChecked(true);
                LockAdminVisitActivity.getLockTypeStandardRadio(this.holder.activity).setChecked(false);
            }
        } else {
            // The timed options panel is hidden only here; the branch above leaves its visibility
            // unchanged.
            LockAdminVisitActivity.getTimedOptionsPanel(this.holder.activity).setVisibility(View.GONE);
            LockAdminVisitActivity.getHoldTimeField(this.holder.activity).setVisibility(View.GONE);
            LockAdminVisitActivity.getLockTypeHoldRadio(this.holder.activity).setVisibility(View.GONE);
            LockAdminVisitActivity.getLockTypeStandardRadio(this.holder.activity).setVisibility(View.GONE);
        }
        // Called last, so any visibility it sets for the lock type takes effect over the settings
        // made above.
        LockAdminVisitActivity.updateVisibilityForType(this.holder.activity, LockAdminVisitActivity.getLockConfig().lockType);
    }
}
