package unnamed;

import android.content.DialogInterface;

import se.evvitor.sttmobile.activity.LockHomeActivity;

/**
 * Yes of the recommended firmware upgrade: the selected lock is upgraded.
 */
public final class ReleaseDialogPositiveListener
  implements DialogInterface.OnClickListener
{
  private LockHomeActivity activity;
  
  public ReleaseDialogPositiveListener(LockHomeActivity paramLockHomeActivity)
  {
    this.activity = paramLockHomeActivity;
  }
  
  @Override
  public final void onClick(DialogInterface paramDialogInterface, int paramInt)
  {
    paramDialogInterface.dismiss();
    LockHomeActivity.startFirmwareUpgrade(this.activity, LockHomeActivity.getSelectedLock(this.activity));
  }
}
