package unnamed;

import android.content.DialogInterface;

/**
 * OK handler for the upgrade error dialog. Clicking only closes the dialog.
 */
final class LockHomeUnlockFailedOkListener
  implements DialogInterface.OnClickListener
{
  private UpgradeLockCallback callback;
  
  LockHomeUnlockFailedOkListener(UpgradeLockCallback callback) {}
  
  @Override
  public final void onClick(DialogInterface dialog, int which) {}
}
