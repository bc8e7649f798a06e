/*
 * Dialog button handler that cancels the dialog and then asks the system, through the Bluetooth
 * adapter REQUEST_ENABLE action, to turn Bluetooth on, started from the visit activity without a
 * result callback.
 */
package unnamed;

import android.content.DialogInterface;
import android.content.Intent;

import se.evvitor.sttmobile.activity.VisitActivity;

public final class BluetoothEnableClickListener implements DialogInterface.OnClickListener
{
  private VisitActivity activity;
  
  public BluetoothEnableClickListener(VisitActivity activity)
  {
    this.activity = activity;
  }
  
  @Override
  public final void onClick(DialogInterface dialog, int which)
  {
    dialog.cancel();
    Intent intent = new Intent("android.bluetooth.adapter.action.REQUEST_ENABLE");
    this.activity.startActivity(intent);
  }
}
