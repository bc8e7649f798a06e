/*
 * On click, shows a progress dialog, resets the on and off times to -1, logs out the visit state
 * and calls the deletion methods of the lock, person and visit stores. The closing steps run two
 * seconds later through SyncFinishRunnable, which shares this listener's dialog.
 */
package unnamed;

import android.app.ProgressDialog;
import android.view.View;

import java.util.Date;
import se.evvitor.sttmobile.R;

final class ProgressSyncClickListener implements View.OnClickListener {
    final PasswordDialog dialog;

    ProgressSyncClickListener(PasswordDialog passwordDialog) {
        this.dialog = passwordDialog;
    }

    public final void onClick(View view) {
        this.dialog.progressDialog = ProgressDialog.show(this.dialog.getContext(), null, this.dialog.getContext().getText(R.string.lockhome_remove_confirm_title));
        SessionManager.setOffTime(-1L);
        SessionManager.setOnTime(-1L);
        // The upgrade action is set and the online connect cancelled before logout starts.
        this.dialog.visitState.setUpgradeAction(true);
        this.dialog.visitState.cancelConnectOnline();
        this.dialog.visitState.logout(new SyncListenerAdapter(this));
        RequiredVisitStorage.clearAllStored();
        new LockInfoStore(this.dialog.getContext()).deleteUnprotectedLockInfo();
        new PersonInfoStore(this.dialog.getContext()).deleteAllExceptProtected();
        VisitInfoStorage visitInfoStorage = new VisitInfoStorage(this.dialog.getContext());
        VisitStorage visitStorage = new VisitStorage(this.dialog.getContext());
        // timeToStoreFinishedVisits is multiplied by 1000 as seconds to milliseconds; with 86400
        // the cutoff is 24 hours before now, and both visit stores delete up to that same cutoff.
        Date date = new Date(System.currentTimeMillis() - this.dialog.visitState.settings.timeToStoreFinishedVisits * 1000);
        visitInfoStorage.deleteOldVisits(date);
        visitStorage.deleteVisitsBefore(date);
        visitInfoStorage.deleteFinishedVisits();
        // The handler runs SyncFinishRunnable 2000 ms later, and that runnable dismisses the
        // progress dialog created at the top of this method.
        this.dialog.handler.postDelayed(new SyncFinishRunnable(this), 2000L);
    }
}
