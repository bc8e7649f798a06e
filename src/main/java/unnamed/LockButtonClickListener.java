/*
 * Handles the lock button. For the selected consumer it reloads the lock list, builds one
 * LockUserInfo per lock through SessionManager, and adds a station lock entry when the app reports
 * primary access. More than one entry opens a LockUserDialog to choose from, exactly one starts an
 * admin visit directly, and none does nothing.
 */
package unnamed;

import android.database.Cursor;
import android.view.View;

import java.util.Vector;

import se.evvitor.sttmobile.R;
import se.evvitor.sttmobile.activity.LockHomeActivity;
import se.evvitor.sttmobile.activity.LockUserInfo;
import se.evvitor.sttmobile.data.LockInfo;

/**
 * Lås-knappens click-avlyssnare
 */
public final class LockButtonClickListener implements View.OnClickListener
{
    private LockHomeActivity activity;
    
    public LockButtonClickListener(LockHomeActivity activity)
    {
        this.activity = activity;
    }
    
    public final void onClick(View view)
    {
        // Nothing happens when no consumer is selected.
        if (LockHomeActivity.getSelectedConsumer(this.activity) != null)
        {
            Cursor cursor = this.activity.lockInfoStore.queryLockInfoByServerPersonId(LockHomeActivity.getSelectedConsumer(this.activity).serverId);
            
            // Without a cursor the previous lock list is kept and used below.
            if (cursor != null)
            {
                LockHomeActivity.getSelectedConsumer(this.activity).locks = LockInfoStore.readLockInfoListSafely(cursor);
                
                if (cursor != null)
                    cursor.close();
            }
            
            this.activity.getApp();
            final Vector lockUserInfos =
                SessionManager.buildLockUserInfos(LockHomeActivity.getSelectedConsumer(this.activity));
            
            // The station lock entry has only a description and is appended after the consumer's
            // locks, so it is last in the vector.
            if (this.activity.getApp().hasPrimaryAccess())
            {
                final LockInfo lockInfo = new LockInfo();
                lockInfo.description = this.activity.getString(R.string.station_lock_name);
                lockUserInfos.add(new LockUserInfo(LockHomeActivity.getSelectedConsumer(this.activity), lockInfo));
            }
            // Example: one lock plus the station entry gives a size of 2, so the dialog is shown
            // instead of a visit starting.
            if (lockUserInfos.size() > 1)
            {
                final LockUserDialog dialog =
                    new LockUserDialog(this.activity, lockUserInfos, new HomeLockRefreshListener(this.activity, (byte) 0),
                        true);
                dialog.show();
            }
            else if (lockUserInfos.size() == 1)
                LockHomeActivity.startLockAdminVisit(this.activity, (LockUserInfo) lockUserInfos.firstElement());
        }
    }
}
