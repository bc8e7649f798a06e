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
  
  public UpdateAcceptListener(LockHomeActivity activity)
  {
    this.activity = activity;
  }
  
  @Override
  public final void onClick(DialogInterface dialog, int which)
  {
    dialog.dismiss();
    LockHomeActivity.startUpdateDownload(this.activity);
  }
}
