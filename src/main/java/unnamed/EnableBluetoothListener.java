/*
 * On a dialog click, cancels the dialog and starts the system request that asks the user to turn
 * Bluetooth on.
 */
package unnamed;

import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.content.Intent;

import se.evvitor.sttmobile.activity.AlarmActivity;

public final class EnableBluetoothListener implements DialogInterface.OnClickListener {
       private AlarmActivity activity;

	   public EnableBluetoothListener(AlarmActivity activity) {
           this.activity = activity;
       }

       @Override
       public final void onClick(DialogInterface dialog, int w) {
           // The prompt is cancelled first so it is gone before the system's own request appears.
           dialog.cancel();
           Intent settingsActivity = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
           activity.startActivity(settingsActivity);          
       }
   }
