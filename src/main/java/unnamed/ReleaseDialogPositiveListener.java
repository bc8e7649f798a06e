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
  
  public ReleaseDialogPositiveListener(LockHomeActivity activity)
  {
    this.activity = activity;
  }
  
  @Override
  public final void onClick(DialogInterface dialog, int which)
  {
    dialog.dismiss();
    LockHomeActivity.startFirmwareUpgrade(this.activity, LockHomeActivity.getSelectedLock(this.activity));
  }
}
