/*
 * Copies the current lock configuration into the admin screen's views when run. It fills the
 * serial number and firmware version labels, the mounting and sound radio pairs, and the two
 * threshold fields. It also fills the unlock timeout field when the lock type is 2. Because it
 * touches views, it must run on the UI thread, and it reads every value from the activity's static
 * accessors.
 */
package unnamed;

import se.evvitor.sttmobile.activity.LockAdminVisitActivity;

public final class RefreshViewsRunnable implements Runnable {

    private LockAdminVisitActivity activity;

    public RefreshViewsRunnable(LockAdminVisitActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        // Each value is turned into text by appending it to an empty builder, so a number such as
        // 1234 shows as 1234.
        LockAdminVisitActivity.getSerialNumberLabel(this.activity)
                .setText(new StringBuilder().append(LockAdminVisitActivity.getLockConfig().getSerialNumber()).toString());
        // Each text view is invalidated after its text is set.
        LockAdminVisitActivity.getSerialNumberLabel(this.activity).invalidate();
        LockAdminVisitActivity.getFirmwareVersionLabel(this.activity)
                .setText(new StringBuilder().append(LockAdminVisitActivity.getSharedSettings().toVersionString()).toString());
        LockAdminVisitActivity.getFirmwareVersionLabel(this.activity).invalidate();
        // Each radio pair is set to opposite states, so exactly one of on and off is checked for a
        // given flag.
        LockAdminVisitActivity.getFlagOnRadio(this.activity).setChecked(LockAdminVisitActivity.getLockConfig().isMountedRight);
        LockAdminVisitActivity.getFlagOffRadio(this.activity).setChecked(!LockAdminVisitActivity.getLockConfig().isMountedRight);
        LockAdminVisitActivity.getAudioOnRadio(this.activity).setChecked(LockAdminVisitActivity.getLockConfig().soundEnabled);
        LockAdminVisitActivity.getAudioOffRadio(this.activity).setChecked(!LockAdminVisitActivity.getLockConfig().soundEnabled);
        // The high threshold field shows minimumWakeTime, and the low threshold field shows
        // sessionMaxTime.
        LockAdminVisitActivity.getHighThresholdField(this.activity)
                .setText(new StringBuilder().append(LockAdminVisitActivity.getLockConfig().minimumWakeTime).toString());
        LockAdminVisitActivity.getHighThresholdField(this.activity).invalidate();
        LockAdminVisitActivity.getLowThresholdField(this.activity)
                .setText(new StringBuilder().append(LockAdminVisitActivity.getLockConfig().sessionMaxTime).toString());
        LockAdminVisitActivity.getLowThresholdField(this.activity).invalidate();
        // For any other lock type, the timeout field keeps its previous text.
        if (LockAdminVisitActivity.getLockConfig().lockType == 2) {
            LockAdminVisitActivity.getTimeoutField(this.activity)
                    .setText(new StringBuilder().append(LockAdminVisitActivity.getExtendedLockConfig().maxTimeUnlock).toString());
            LockAdminVisitActivity.getTimeoutField(this.activity).invalidate();
        }
    }
}
