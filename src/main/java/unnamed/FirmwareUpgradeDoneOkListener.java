/*
 * A dialog button listener whose click handler has no effect; the constructor keeps no reference
 * to the activity.
 */
package unnamed;

import android.content.DialogInterface;

import se.evvitor.sttmobile.activity.LockHomeActivity;

public final class FirmwareUpgradeDoneOkListener
  implements DialogInterface.OnClickListener
{
  public FirmwareUpgradeDoneOkListener(LockHomeActivity activity) {}
  
  @Override
  public final void onClick(DialogInterface dialog, int which) {}
}
