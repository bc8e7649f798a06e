/*
 * Click handler for a row's open button that picks the unlock path by the row's device type. Types
 * 8 and 9 start a lock-chain unlock with a new Lock built from the row's lockInfo. Any other type
 * goes to the activity's unlockFromScan with the raw lockInfo. Each path logs its own message
 * first.
 */
package unnamed;

import android.view.View;

import se.evvitor.sttmobile.activity.FindlockAndBleActivity;
import se.evvitor.sttmobile.activity.LockUserInfo;
import se.jalrizo.mobile.lock.Lock;

final class OpenLockClickListener implements View.OnClickListener {

    private LockUserInfo userInfo;

    private LockUserListAdapter adapter;

    OpenLockClickListener( LockUserListAdapter reference, LockUserInfo info )
    {
            adapter = reference; userInfo = info;
        }

    public final void onClick(final View v)
    {
        if ( userInfo.lockInfo.deviceType == 8 ) {
            MessageLog.log( "FindLockActivity openMedLock" );
            // Types 8 and 9 take the same call and differ only in the logged text.
            adapter.activity.startLockChainUnlock( new Lock(userInfo.lockInfo) );
        } else if ( userInfo.lockInfo.deviceType == 9 ) {
            MessageLog.log( "FindLockActivity openAceGate" );
            adapter.activity.startLockChainUnlock( new Lock(userInfo.lockInfo) );
        } else {
            MessageLog.log( "FindLockActivity openGateLock" );
            FindlockAndBleActivity.unlockFromScan( adapter.activity, userInfo.lockInfo );
        }
    }
}
