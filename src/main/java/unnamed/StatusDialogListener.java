package unnamed;

import android.content.DialogInterface;

import se.evvitor.sttmobile.activity.LockHomeActivity;

/**
 * Dialog button handler that only cancels the dialog. The activity argument is not kept.
 */
public final class StatusDialogListener
  implements DialogInterface.OnClickListener
{
  public StatusDialogListener(LockHomeActivity activity) {}
  
  @Override
  public final void onClick(DialogInterface dialog, int which)
  {
    dialog.cancel();
  }
}
