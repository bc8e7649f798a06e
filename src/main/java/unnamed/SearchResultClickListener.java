/*
 * Handles taps in LockSearchActivity's result list according to the row's tag. A Visit marked as
 * unplanned starts a new auto-starting visit for that consumer and unlocks its first lock at once
 * behind a progress dialog. Other visits open lock admin or unlock, depending on the app's mode. A
 * LockInfo becomes the selected lock, and a dialog is then shown on the UI thread.
 */
package unnamed;

import android.app.ProgressDialog;
import android.view.View;
import android.widget.AdapterView;

import se.evvitor.sttmobile.activity.LockSearchActivity;
import se.evvitor.sttmobile.data.LockInfo;
import se.evvitor.sttmobile.visit.Visit;
import se.jalrizo.mobile.lock.Lock;
import se.evvitor.sttmobile.R;

public final class SearchResultClickListener implements AdapterView.OnItemClickListener {

	final LockSearchActivity activity;

	public SearchResultClickListener(LockSearchActivity lockSearchActivity) {
		activity = lockSearchActivity;
	}

	@Override
	public final void onItemClick(AdapterView adapterView, View view, int position, long id) {
		Object tag = view.getTag();
		if (tag instanceof Visit) {
			Visit visit;

			if (((Visit) tag).description == "@@Unplanned") {
				// unplanned entry: create a new visit for the consumer and unlock directly
				visit = new Visit();
				visit.consumer = ((Visit) tag).consumer;
				visit.autoStart = true;
				visit.name = activity.getText(R.string.missing_planned_visit).toString();
				visit.presenceVerificationMethod = "STT-LOCK";
				activity.getApp().currentVisit = visit;
				ProgressDialog dialog = ProgressDialog.show(activity, "", activity.getText(R.string.unlocking), true);
				// The consumer needs at least one lock, because firstElement throws
				// NoSuchElementException on an empty Vector; the callback receives the visit and
				// the progress dialog.
				new Lock((LockInfo) visit.consumer.locks.firstElement())
						.unlock(activity.getApp().getUser().name, activity.getApp().createUserSession(), true, activity.getApp(), new LockSearchUnlockCallback(activity, visit, dialog));
				// Returning here keeps the unplanned entry from also being handled as a normal
				// visit.
				return;
			}

			if (activity.getApp().settings.isLockAdminMode()) {
				activity.startLockAdmin(((Visit) tag));
			} else {
				LockSearchActivity.unlockVisit(activity, ((Visit) tag));
			}
		}

		if (tag instanceof LockInfo) {
			LockSearchActivity.setSelectedLock(((LockInfo) tag));
			activity.runOnUiThread(new ShowSearchDialogRunnable(this));
		}
	}
}
