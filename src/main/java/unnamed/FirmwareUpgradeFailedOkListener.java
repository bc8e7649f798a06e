/*
 * A dialog button listener with an empty click handler; the activity passed to the constructor is
 * not kept anywhere.
 */
package unnamed;

import android.content.DialogInterface;

import se.evvitor.sttmobile.activity.LockHomeActivity;

public final class FirmwareUpgradeFailedOkListener
  implements DialogInterface.OnClickListener
{
  public FirmwareUpgradeFailedOkListener(LockHomeActivity activity) {}
  
  @Override
  public final void onClick(DialogInterface dialog, int which) {}
}
