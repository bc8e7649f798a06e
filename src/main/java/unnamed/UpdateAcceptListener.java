package unnamed;

import android.content.DialogInterface;

import se.evvitor.sttmobile.activity.LockHomeActivity;

/**
 * Yes of the new application version: the update is downloaded.
 */
public final class UpdateAcceptListener
  implements DialogInterface.OnClickListener
{
  private LockHomeActivity activity;
  
  public UpdateAcceptListener(LockHomeActivity paramLockHomeActivity)
  {
    this.activity = paramLockHomeActivity;
  }
  
  @Override
  public final void onClick(DialogInterface paramDialogInterface, int paramInt)
  {
    paramDialogInterface.dismiss();
    LockHomeActivity.startUpdateDownload(this.activity);
  }
}
