/*
 * Marks the current visit as verified by RFID and then ends it through endVisit(true, false,
 * false); the visit must not be null.
 */
package unnamed;

import se.evvitor.sttmobile.activity.VisitActivity;

public final class RfidPresenceRunnable implements Runnable
{
  private VisitActivity activity;
  
  public RfidPresenceRunnable(VisitActivity activity)
  {
    this.activity = activity;
  }
  
  @Override
  public final void run()
  {
    VisitActivity.getVisit(this.activity).presenceVerificationMethod = "RFID";
    this.activity.endVisit(true, false, false);
  }
}
