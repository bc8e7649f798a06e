/*
 * Dialog button handler that starts a lock search once Bluetooth is usable. If an adapter exists
 * but is switched off, it instead sets the pending resume flag and shows dialog 6.
 */
package unnamed;

import android.content.DialogInterface;

import se.evvitor.sttmobile.activity.LockAdminVisitActivity;

public final class RunBleTestClickListener implements DialogInterface.OnClickListener {

    private LockAdminVisitActivity activity;

    public RunBleTestClickListener(LockAdminVisitActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
        // The pending flag is reset first, so it ends up true only on the disabled-adapter path.
        LockAdminVisitActivity.setResumeDialogPending(this.activity, false);
        if (LockAdminVisitActivity.getBluetoothAdapter(this.activity) != null &&
                !LockAdminVisitActivity.getBluetoothAdapter(this.activity).isEnabled()) {
            LockAdminVisitActivity.setResumeDialogPending(this.activity, true);
            this.activity.showDialog(6);
        } else {
            // This branch also runs when there is no adapter at all, because only a present,
            // disabled adapter takes the other path.
            new LockAdminLockSearchTask(this.activity, (byte) 0).execute(new Void[0]);
        }
    }
}
