/*
 * Builds a three-line text with the current lock's serial number, today's date and the operator's
 * name. It stores that text as the activity's dialog message and then shows dialog 9.
 */
package unnamed;

import se.evvitor.sttmobile.R;

import android.view.View;

import java.util.Calendar;
import java.util.Date;

import se.evvitor.sttmobile.activity.LockAdminVisitActivity;
import se.evvitor.sttmobile.util.StringUtil;

public final class ShareInfoClickListener implements View.OnClickListener {

    private LockAdminVisitActivity activity;

    public ShareInfoClickListener(LockAdminVisitActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        // Each line is a localized label, a colon and a space, and the value; the lines are joined
        // by newlines with no trailing newline.
        StringBuilder shareInfoText = new StringBuilder()
                .append(this.activity.getText(R.string.serial_number)).append(": ").append(LockAdminVisitActivity.getCurrentLock().serialNumber).append("\n")
                .append(this.activity.getText(R.string.extras_date)).append(": ");
        // Calendar.MONTH counts from 0, so one is added below; a month index of 2 becomes 3 and is
        // written as 03.
        Date date = AppIcon.now();
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // date as yyyy-MM-dd, month and day padded to two digits
        StringBuilder fullText = shareInfoText.append(String.valueOf(calendar.get(Calendar.YEAR)) + "-"
                + StringUtil.pad(String.valueOf(calendar.get(Calendar.MONTH) + 1), -2, "0") + "-"
                + StringUtil.pad(String.valueOf(calendar.get(Calendar.DAY_OF_MONTH)), -2, "0"))
                .append("\n").append(this.activity.getText(R.string.operator)).append(": ").append(this.activity.getApp().getUser().name);
        // The message is stored before the dialog is shown.
        LockAdminVisitActivity.setDialogMessage(this.activity, fullText.toString());
        this.activity.showDialog(9);
    }
}
