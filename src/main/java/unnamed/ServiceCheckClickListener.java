/*
 * Dialog button handler that checks services before starting lock-based presence verification. An
 * unplanned visit with no performed services gets dialog 2 unless isWarningShown reports it
 * already shown. In any other case it sets lock-in-progress, then either shows dialog 23 or
 * chooses among a single lock, a lock-user chooser and a lock search.
 */
package unnamed;

import android.content.DialogInterface;

import java.util.Vector;

import se.evvitor.sttmobile.activity.VisitActivity;
import se.jalrizo.mobile.lock.Lock;

public final class ServiceCheckClickListener implements DialogInterface.OnClickListener {

    private VisitActivity activity;

    public ServiceCheckClickListener(VisitActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.cancel();

		// Unplanned visit without performed services: warn instead of opening a lock
		if (	VisitActivity.getVisit(this.activity) != null		&&
				!VisitActivity.getVisit(this.activity).isPlanned()	&& 
				VisitActivity.getVisit(this.activity).performedServices.isEmpty()	){
			if (!VisitActivity.isWarningShown(this.activity))
			{
				this.activity.showDialog(2);
			}
		}
		else
		{
			VisitActivity.setLockInProgress(this.activity, true);
			// Dialog 23 needs the visit to be present, not exception tagged and with mainLockValue
			// 0; a null visit falls through to the lock path, which checks for null before writing
			// STT-LOCK.
			if (	!VisitActivity.isExceptionTagged(this.activity) &&
					VisitActivity.getVisit(this.activity) != null &&
					VisitActivity.getVisit(this.activity).consumer.mainLockValue == 0) {
				this.activity.showDialog(23);
			} else {
				if (VisitActivity.getVisit(this.activity) != null) {
					VisitActivity.getVisit(this.activity).presenceVerificationMethod = "STT-LOCK";
				}
				Vector<Lock> locks = VisitActivity.collectLocks(this.activity);
				// collectLocks runs even for a null visit; one lock starts directly, while with a
				// null visit or consumer the chooser branch returns and the search branch does
				// nothing.
				if (	locks.size() == 1) {
					VisitActivity.startLock(this.activity, false, locks.firstElement());
				} else if (	VisitActivity.needsLockSelection(this.activity, locks)) {

					if ((VisitActivity.getVisit(this.activity) == null) || (VisitActivity.getVisit(this.activity).consumer == null)) {
						return;
					}
					Vector lockUsers = LockUtils.buildLockUserList(VisitActivity.getVisit(this.activity).consumer);
					this.activity.pendingAction = 10;
					new LockChooserDialog(this.activity, lockUsers, new VisitLockCallback(this.activity, (byte) 0)).show();

				} else if (	VisitActivity.getVisit(this.activity) != null && VisitActivity.getVisit(this.activity).consumer != null) {
					this.activity.startLockSearch(this.activity.getApplicationContext(),
							VisitActivity.getVisit(this.activity).consumer.locks);
				}
			}
		}
    }
}
