package unnamed;

import android.content.DialogInterface;

import se.evvitor.sttmobile.activity.LockHomeActivity;

/**
 * Yes of the confirmation: the local data is removed.
 */
public final class RemovalAcceptListener
  implements DialogInterface.OnClickListener
{
  private LockHomeActivity activity;
  
  public RemovalAcceptListener(LockHomeActivity paramLockHomeActivity)
  {
    this.activity = paramLockHomeActivity;
  }
  
  @Override
  public final void onClick(DialogInterface paramDialogInterface, int paramInt)
  {
    paramDialogInterface.dismiss();
    this.activity.removeData();
  }
}
