/*
 * Dialog button handler that clears the lock-in-progress flag and then either shows dialog 23 or
 * starts presence verification by lock. A single collected lock is opened directly; when
 * needsLockSelection says so, a chooser dialog lists the consumer's lock users; otherwise a lock
 * search runs over the consumer's locks.
 */
package unnamed;

import android.content.DialogInterface;

import java.util.Vector;

import se.evvitor.sttmobile.activity.VisitActivity;
import se.jalrizo.mobile.lock.Lock;

public final class LockSelectClickListener
  implements DialogInterface.OnClickListener
{
  private VisitActivity activity;
  
  public LockSelectClickListener(VisitActivity activity)
  {
    this.activity = activity;
  }
  
@Override
public final void onClick(DialogInterface dialog, int which)
{
  dialog.cancel();
  VisitActivity.setLockInProgress(this.activity, false);
  // Dialog 23 is chosen only when the visit is not exception tagged and the consumer's
  // mainLockValue is 0; if either condition fails, the code takes the lock path and records
  // STT-LOCK.
  if ((!VisitActivity.isExceptionTagged(this.activity)) && (VisitActivity.getVisit(this.activity).consumer.mainLockValue == 0))
  {
    this.activity.showDialog(23);
  }
  else
  {
    VisitActivity.getVisit(this.activity).presenceVerificationMethod = "STT-LOCK";
    Vector<Lock> locks = VisitActivity.collectLocks(this.activity);
    if (locks.size() == 1)
    {
      VisitActivity.startLock(this.activity, false, locks.firstElement());
    }
    else if (VisitActivity.needsLockSelection(this.activity, locks))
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
