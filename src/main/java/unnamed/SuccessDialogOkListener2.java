package unnamed;

import android.content.DialogInterface;

/**
 * OK handler for the success result dialog. Clicking only closes the dialog.
 */
final class SuccessDialogOkListener2
  implements DialogInterface.OnClickListener
{
  private UpgradeSuccessDialogRunnable2 owner;
  
  SuccessDialogOkListener2(UpgradeSuccessDialogRunnable2 paramUpgradeSuccessDialogRunnable2) {}
  
  @Override
  public final void onClick(DialogInterface paramDialogInterface, int paramInt) {}
}
