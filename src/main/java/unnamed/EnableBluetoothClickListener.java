/*
 * Dialog button handler that cancels its dialog and asks the system to turn Bluetooth on.
 */
package unnamed;

import android.content.DialogInterface;
import android.content.Intent;

import se.evvitor.sttmobile.activity.LockAdminVisitActivity;

public final class EnableBluetoothClickListener implements DialogInterface.OnClickListener {

    private LockAdminVisitActivity activity;

    public EnableBluetoothClickListener(LockAdminVisitActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
        // The intent is started with startActivity rather than for a result, so no result comes
        // back to this activity.
        Intent intent = new Intent("android.bluetooth.adapter.action.REQUEST_ENABLE");
        this.activity.startActivity(intent);
    }
}
