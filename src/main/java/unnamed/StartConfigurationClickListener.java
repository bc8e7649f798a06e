/*
 * Dialog button handler that begins reading a lock's configuration. With a present but disabled
 * Bluetooth adapter, it sets the pending resume flag and shows dialog 6. Otherwise, a current lock
 * of device type 3 starts ConfigurationActivity for the lock's address with action 27 and request
 * code 124. Other device types go through the activity's requestLockConfiguration.
 */
package unnamed;

import android.content.DialogInterface;
import android.content.Intent;

import se.evvitor.sttmobile.activity.LockAdminVisitActivity;
import se.evvitor.sttmobile.ble.ConfigurationActivity;

public final class StartConfigurationClickListener implements DialogInterface.OnClickListener {

    private LockAdminVisitActivity activity;

    public StartConfigurationClickListener(LockAdminVisitActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
        // The pending flag is reset first, so it is true only when Bluetooth is off.
        LockAdminVisitActivity.setResumeDialogPending(this.activity, false);
        if (LockAdminVisitActivity.getBluetoothAdapter(this.activity) != null &&
                !LockAdminVisitActivity.getBluetoothAdapter(this.activity).isEnabled()) {
            LockAdminVisitActivity.setResumeDialogPending(this.activity, true);
            this.activity.showDialog(6);
        } else if (LockAdminVisitActivity.getCurrentLock() != null) {
            if (LockAdminVisitActivity.getCurrentLock().getDeviceType() == 3) {
                // The shared address list is cleared first, so the intent carries exactly this one
                // address.
                LockAdminVisitActivity.getAddressList(this.activity).clear();
                LockAdminVisitActivity.getAddressList(this.activity).add(LockAdminVisitActivity.getCurrentLock().lockAddress);
                Intent startIntent = new Intent(this.activity, ConfigurationActivity.class);
                startIntent.putStringArrayListExtra(ConfigurationActivity.deviceListExtraKey, LockAdminVisitActivity.getAddressList(this.activity));
                startIntent.putExtra("configurationaction", 27);
                // The result comes back to the activity under request code 124.
                this.activity.startActivityForResult(startIntent, 124);
            } else {
                LockAdminVisitActivity.requestLockConfiguration(this.activity, LockAdminVisitActivity.getCurrentLock());
            }
        }
    }
}
