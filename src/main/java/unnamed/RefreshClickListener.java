/*
 * Dialog button handler that ends the visit with endVisit(true, false, false) without cancelling
 * the dialog, the same call VisitRefreshRunnable makes.
 */
package unnamed;

import android.content.DialogInterface;

import se.evvitor.sttmobile.activity.VisitActivity;

public final class RefreshClickListener implements DialogInterface.OnClickListener
{
  private VisitActivity activity;
  
  public RefreshClickListener(VisitActivity activity)
  {
    this.activity = activity;
  }
  
  @Override
  public final void onClick(DialogInterface dialog, int which)
  {
    this.activity.endVisit(true, false, false);
  }
}
