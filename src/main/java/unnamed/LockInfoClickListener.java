package unnamed;

import android.database.Cursor;
import android.view.View;

import java.util.Vector;

import se.evvitor.sttmobile.R;
import se.evvitor.sttmobile.activity.LockUserInfo;
import se.evvitor.sttmobile.activity.VisitActivity;
import se.evvitor.sttmobile.data.LockInfo;
import se.evvitor.sttmobile.data.ServiceConsumer;

/**
 * Click listener that fetches the locks associated with the current consumer
 * and displays a dialog which enables the user to select a certain lock for
 * performing unlocking operations.
 */
public final class LockInfoClickListener implements View.OnClickListener {

    private VisitActivity activity;

    private LockInfoClickListener(VisitActivity activity) {
        this.activity = activity;
    }

    public LockInfoClickListener(VisitActivity activity, byte unused) {
        this(activity);
    }

    /**
     * Each click reloads the consumer's locks from the database, adds extra entries depending on
     * access rights and opens the selection dialog.
     */
    public void onClick(View v) {
        Cursor lockData = null;

        // Update the lock information based on the consumer state.
        ServiceConsumer consumer = VisitActivity.getVisit(activity).consumer;

        // Retrieve the lock data from the database.
        lockData = VisitActivity.getLockDatabase(activity).queryLockInfoByServerPersonId(consumer.serverId);
        if (lockData != null) {
            // The cursor is closed after reading. A null cursor sets locks to null instead of
            // keeping the previous list.
            consumer.locks = LockInfoStore.readLockInfoListSafely(lockData);
            if (lockData != null) {
                lockData.close();
            }
        } else {
            consumer.locks = null;
        }

        activity.getApp();
        Vector userInfos = SessionManager.buildLockUserInfos(consumer);
        if (activity.getApp().hasPrimaryAccess()) {
            // The generic and security-officer entries carry only a description and no lock data.
            LockInfo emergencyInfo = new LockInfo();
            emergencyInfo.description = activity.getString(R.string.unlock_generic);
            userInfos.add(new LockUserInfo(consumer, emergencyInfo));
        }
        if (activity.getApp().hasSecondaryAccess()) {
            LockInfo securityLockInfo = new LockInfo();
            securityLockInfo.description = activity
                    .getString(R.string.lockname_security_officer);
            userInfos.add(new LockUserInfo(consumer, securityLockInfo));
        }

        // The list order is the consumer's locks first, then the generic entry, then the
        // security-officer entry.
        new LockUserDialog(activity, userInfos, new VisitLockInfoCallback(activity, (byte) 0),
                true).show();
    }
}
