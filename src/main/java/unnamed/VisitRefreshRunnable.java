/*
 * Ends the visit on the activity through endVisit(true, false, false), the same call
 * RefreshClickListener makes on a dialog click.
 */
package unnamed;

import se.evvitor.sttmobile.activity.VisitActivity;

public final class VisitRefreshRunnable implements Runnable
{
  private VisitActivity activity;
  
  public VisitRefreshRunnable(VisitActivity activity)
  {
    this.activity = activity;
  }
  
  @Override
  public final void run()
  {
    this.activity.endVisit(true, false, false);
  }
}
