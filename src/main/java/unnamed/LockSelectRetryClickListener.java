/*
 * Dialog button handler that retries lock-based presence verification: it cancels the dialog,
 * marks the visit as verified by STT-LOCK and chooses among three ways to reach a lock, with no
 * exception-tag or main-lock check first.
 */
package unnamed;

import android.content.DialogInterface;

import java.util.Vector;

import se.evvitor.sttmobile.activity.VisitActivity;
import se.jalrizo.mobile.lock.Lock;

public final class LockSelectRetryClickListener implements DialogInterface.OnClickListener
{
  private VisitActivity activity;
  
  public LockSelectRetryClickListener(VisitActivity activity)
  {
    this.activity = activity;
  }
  
@Override
public final void onClick(DialogInterface dialog, int which)
{
  dialog.cancel();
  VisitActivity.getVisit(this.activity).presenceVerificationMethod = "STT-LOCK";
  Vector<Lock> locks = VisitActivity.collectLocks(this.activity);
  // Exactly one collected lock skips both the chooser and the search.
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
    // pendingAction is set before the chooser opens, so it already holds 10 when the user picks a
    // lock user.
    this.activity.pendingAction = 10;
    new LockChooserDialog(this.activity, lockUsers, new VisitLockCallback(this.activity, (byte)0)).show();
  }
  else if ((VisitActivity.getVisit(this.activity) != null) && 
    (VisitActivity.getVisit(this.activity).consumer != null))
  {
    this.activity.startLockSearch(this.activity.getApplicationContext(), VisitActivity.getVisit(this.activity).consumer.locks);
  }
}
}
