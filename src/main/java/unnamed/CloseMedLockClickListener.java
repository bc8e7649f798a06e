/*
 * Click handler for a row's close button that builds a Lock from the row's LockUserInfo. On
 * devices with Bluetooth LE, it stops the activity's scanning and opens LockChainActivity for a
 * result, passing the lock address, operation 2 and the Lock. Without LE support it shows dialog
 * 157 instead.
 */
package unnamed;

import android.content.Intent;
import android.view.View;

import se.evvitor.sttmobile.activity.FindlockAndBleActivity;
import se.evvitor.sttmobile.activity.LockUserInfo;
import se.evvitor.sttmobile.ble.LockChainActivity;
import se.jalrizo.mobile.lock.Lock;

final class CloseMedLockClickListener implements View.OnClickListener {

    private LockUserInfo userInfo;

    private LockUserListAdapter adapter;

    CloseMedLockClickListener( LockUserListAdapter reference, LockUserInfo info )
    {
            adapter = reference; userInfo = info;
        }

    public final void onClick(final View v)
    {
        MessageLog.log( "FindLockActivity close medLock" );
        FindlockAndBleActivity activity = adapter.activity;
        Lock lock = new Lock(userInfo.lockInfo);
        if ( ! activity.getPackageManager().hasSystemFeature( android.content.pm.PackageManager.FEATURE_BLUETOOTH_LE ) ) {
            activity.showDialog( 157 );
        } else {
            // Scanning is stopped before the lock screen is started.
            activity.stopScanning();
            Intent intent = new Intent( activity, LockChainActivity.class );
            intent.putExtra(LockUtils.lockAddressKey, lock.lockAddress);
            intent.putExtra(LockChainActivity.EXTRA_LOCK_OPERATION, 2);
            intent.putExtra("Lock", lock);
            // Request code 23 identifies this result when it comes back to the activity's
            // onActivityResult.
            activity.startActivityForResult( intent, 23 );
        }
    }
}
