package unnamed;

import android.content.DialogInterface;

/**
 * OK handler for the success result dialog. Clicking only closes the dialog.
 */
final class LockHomeUpgradeSuccessOkListener
  implements DialogInterface.OnClickListener
{
  private LockHomeUpgradeSuccessRunnable owner;
  
  LockHomeUpgradeSuccessOkListener(LockHomeUpgradeSuccessRunnable owner) {}
  
  @Override
  public final void onClick(DialogInterface dialog, int which) {}
}
