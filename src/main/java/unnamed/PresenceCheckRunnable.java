/*
 * Runs the presence check for a visit before a lock is opened. When the session has a non-empty
 * service list and nothing has been performed, it shows dialog 2 unless isWarningShown reports it
 * already shown. That applies to an unplanned visit, and to a planned visit that has planned
 * services. Otherwise it sets lock-in-progress, clears autoStart and records STT-LOCK. It then
 * opens the single lock, offers a lock-user chooser or starts a lock search.
 */
package unnamed;

import java.util.Vector;

import se.evvitor.sttmobile.activity.VisitActivity;
import se.jalrizo.mobile.lock.Lock;

public final class PresenceCheckRunnable implements Runnable
{
  private VisitActivity activity;
  
  public PresenceCheckRunnable(VisitActivity activity)
  {
    this.activity = activity;
  }
  
  @Override
  public final void run()
  {
    // i is 1 when the session has a registered service list
    int j = 0;
    int i = j;
    // A null service list and an empty one both leave i at 0, which skips both warning branches
    // and goes straight to the lock path.
    if (this.activity.getApp().visitController.getServiceList() != null)
    {
      i = j;
      if (this.activity.getApp().visitController.getServiceList().size() > 0) {
        i = 1;
      }
    }
    if ((!VisitActivity.getVisit(this.activity).isPlanned()) && (VisitActivity.getVisit(this.activity).performedServices.isEmpty()) && (i != 0))
    {
      if (!VisitActivity.isWarningShown(this.activity))
      {
        this.activity.showDialog(2);
      }
    }
    else if ((VisitActivity.getVisit(this.activity).isPlanned()) && 
				 (VisitActivity.getVisit(this.activity).plannedServices != null) && 
				 (!VisitActivity.getVisit(this.activity).plannedServices.isEmpty()) && 
				 (VisitActivity.getVisit(this.activity).performedServices.isEmpty()) && 
				 (i != 0))
    {
      if (!VisitActivity.isWarningShown(this.activity))
      {
        this.activity.showDialog(2);
      }
    }
    else
    {
      VisitActivity.setLockInProgress(this.activity, true);
      Vector<Lock> locks = VisitActivity.collectLocks(this.activity);
      // With one lock the chooser and the search are skipped; both branches clear autoStart and
      // set STT-LOCK before any lock step starts.
      if (locks.size() == 1)
      {
        VisitActivity.getVisit(this.activity).autoStart = false;
        VisitActivity.getVisit(this.activity).presenceVerificationMethod = "STT-LOCK";
        VisitActivity.startLock(this.activity, false, locks.firstElement());
      }
      else
      {
        VisitActivity.getVisit(this.activity).autoStart = false;
        VisitActivity.getVisit(this.activity).presenceVerificationMethod = "STT-LOCK";
        if (VisitActivity.needsLockSelection(this.activity, locks))
        {
          if ((VisitActivity.getVisit(this.activity) == null) || (VisitActivity.getVisit(this.activity).consumer == null)) {
        	  return;
          }
          Vector lockUsers = LockUtils.buildLockUserList(VisitActivity.getVisit(this.activity).consumer);
          this.activity.pendingAction = 10;
          new LockChooserDialog(this.activity, lockUsers, new VisitLockCallback(this.activity, (byte)0)).show();
        }
        else if ((VisitActivity.getVisit(this.activity) != null) && 
          (VisitActivity.getVisit(this.activity).consumer != null)) {
          this.activity.startLockSearch(this.activity.getApplicationContext(), VisitActivity.getVisit(this.activity).consumer.locks);
        }
      }
    }
  }
}
