/*
 * Dialog button handler that clears autoStart on the activity's current visit and then cancels the
 * dialog; the visit must be non-null here.
 */
package unnamed;

import android.content.DialogInterface;

import se.evvitor.sttmobile.activity.VisitActivity;

public final class DisableAutoStartClickListener implements DialogInterface.OnClickListener
{
  private VisitActivity activity;
  
  public DisableAutoStartClickListener(VisitActivity activity)
  {
    this.activity = activity;
  }
  
  @Override
  public final void onClick(DialogInterface dialog, int which)
  {
    VisitActivity.getVisit(this.activity).autoStart = false;
    dialog.cancel();
  }
}
