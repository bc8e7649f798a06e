package unnamed;

import android.content.DialogInterface;

import se.evvitor.sttmobile.activity.LockHomeActivity;

/**
 * Yes of the confirmation: logs out, removes the local data and returns to the login screen.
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
    new LockHomeLogoutTask(this.activity, (byte) 0).execute();
  }
}
