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
  
  public RemovalAcceptListener(LockHomeActivity activity)
  {
    this.activity = activity;
  }
  
  @Override
  public final void onClick(DialogInterface dialog, int which)
  {
    dialog.dismiss();
    new LockHomeLogoutTask(this.activity, (byte) 0).execute();
  }
}
