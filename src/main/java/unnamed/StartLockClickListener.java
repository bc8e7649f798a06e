/*
 * Dialog button handler that starts lock-based presence verification without any service or
 * main-lock check: it cancels the dialog, sets lock-in-progress and, if a visit exists, records
 * STT-LOCK as its verification method.
 */
package unnamed;

import android.content.DialogInterface;

import java.util.Vector;

import se.evvitor.sttmobile.activity.VisitActivity;
import se.jalrizo.mobile.lock.Lock;

public final class StartLockClickListener implements DialogInterface.OnClickListener
{
  private VisitActivity activity;
  
  public StartLockClickListener(VisitActivity activity)
  {
    this.activity = activity;
  }
  
 @Override
 public final void onClick(DialogInterface dialog, int which) {
	    dialog.cancel();
	    VisitActivity.setLockInProgress(this.activity, true);
	    if (VisitActivity.getVisit(this.activity) != null) {
	      VisitActivity.getVisit(this.activity).presenceVerificationMethod = "STT-LOCK";
	    }
	    Vector<Lock> locks = VisitActivity.collectLocks(this.activity);
	    // One collected lock is opened at once; otherwise needsLockSelection decides between a
	    // lock-user chooser and a lock search, and both need a visit with a consumer, the chooser
	    // branch returning early without one.
	    if (locks.size() == 1) {
	      VisitActivity.startLock(this.activity, false, locks.firstElement());
	    } else if (VisitActivity.needsLockSelection(this.activity, locks)) {
	      if ((VisitActivity.getVisit(this.activity) == null) || (VisitActivity.getVisit(this.activity).consumer == null)) {
	    	  return;
	      }
	      Vector lockUsers = LockUtils.buildLockUserList(VisitActivity.getVisit(this.activity).consumer);
	      this.activity.pendingAction = 10;
	      new LockChooserDialog(this.activity, lockUsers, new VisitLockCallback(this.activity, (byte)0)).show();
	    } else if ((VisitActivity.getVisit(this.activity) != null) && (VisitActivity.getVisit(this.activity).consumer != null)) {
	      this.activity.startLockSearch(this.activity.getApplicationContext(), 
	        VisitActivity.getVisit(this.activity).consumer.locks);
	    }
	  }
}
