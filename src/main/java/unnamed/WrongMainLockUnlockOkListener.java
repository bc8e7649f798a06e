package unnamed;

import android.content.DialogInterface;

import java.util.Vector;

import se.evvitor.sttmobile.activity.VisitActivity;
import se.jalrizo.mobile.lock.Lock;

public final class WrongMainLockUnlockOkListener implements DialogInterface.OnClickListener {
    private VisitActivity activity;

    public WrongMainLockUnlockOkListener(VisitActivity activity) {
        this.activity = activity;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialog, int id) {
        dialog.cancel();
        // The method is set before any lock is picked, so it stays STT-LOCK even when no lock ends
        // up being used.
        VisitActivity.getVisit(this.activity).presenceVerificationMethod = "STT-LOCK";
        Vector selectedLocks = VisitActivity.getVisitLocks(this.activity);
        // With exactly one selected lock, that lock is used directly and no chooser is shown.
        if (selectedLocks.size() == 1) {
            VisitActivity visitActivity = this.activity;
            Lock lock = (Lock) selectedLocks.firstElement();
            VisitActivity.useLock(visitActivity, false, lock);
        } else if (VisitActivity.needsLockChooser(this.activity, selectedLocks)) {
            // The chooser is built only when the visit has a consumer. Otherwise this branch does
            // nothing.
            if (VisitActivity.getVisit(this.activity) != null && VisitActivity.getVisit(this.activity).consumer != null) {
                Vector vector = LockUtils.buildLockUserList(VisitActivity.getVisit(this.activity).consumer);
                // The pending action is set before the chooser dialog is shown.
                this.activity.pendingAction = 10;
                VisitLockCallback callback = new VisitLockCallback(this.activity, (byte) 0);
                new LockChooserDialog(this.activity, vector, callback).show();
            }
        } else if (VisitActivity.getVisit(this.activity) != null && VisitActivity.getVisit(this.activity).consumer != null) {
            // Otherwise the consumer's full lock list is shown, not only the selected locks.
            this.activity.startLockSearch(this.activity.getApplicationContext(), VisitActivity.getVisit(this.activity).consumer.locks);
        }
    }
}
