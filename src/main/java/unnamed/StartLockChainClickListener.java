/*
 * Dialog button handler that cancels its dialog and opens LockChainActivity for the current lock's
 * address. It passes lock operation 3 and expects a result under request code 612.
 */
package unnamed;

import android.content.DialogInterface;
import android.content.Intent;

import se.evvitor.sttmobile.activity.LockAdminVisitActivity;
import se.evvitor.sttmobile.ble.LockChainActivity;

public final class StartLockChainClickListener implements DialogInterface.OnClickListener {

    private LockAdminVisitActivity activity;

    public StartLockChainClickListener(LockAdminVisitActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
        Intent chainConfigureIntent = new Intent(this.activity, LockChainActivity.class);
        // A current lock must be set before this click, because its address is read without a null
        // check.
        chainConfigureIntent.putExtra(LockUtils.lockAddressKey, LockAdminVisitActivity.getCurrentLock().lockAddress);
        chainConfigureIntent.putExtra(LockChainActivity.EXTRA_LOCK_OPERATION, 3);
        this.activity.startActivityForResult(chainConfigureIntent, 612);
    }
}
