/*
 * Reacts to the outcome of a lock operation started from the lock-visits screen. On success it
 * vibrates, closes the progress dialog and marks the current visit as unlocked, auto-started and
 * verified with "STT-LOCK". It then opens the visit screen, submits the visit, adds it to the
 * planned activities and finishes the lock-visits screen. On failure it posts
 * UnlockFailureRunnable to the UI thread, which shows the error dialog.
 */
package unnamed;

import se.evvitor.sttmobile.R;

import android.app.AlertDialog;
import android.content.Intent;

import java.util.Vector;

import se.evvitor.sttmobile.activity.LockVisitsActivity;
import se.evvitor.sttmobile.activity.VisitActivity;
import se.evvitor.sttmobile.data.PersonnelActivity;
import se.evvitor.sttmobile.visit.Visit;
import se.jalrizo.mobile.lock.Lock;

public final class LockVisitController implements LockOperationCallback
{
	final LockVisitsActivity     activity;

	public LockVisitController(LockVisitsActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public final void onSuccess(Lock aLock)
	{
		if(LockVisitsActivity.getVibrator(this.activity) != null)
		{
			LockVisitsActivity.getVibrator(this.activity).vibrate(600L);
		}

		if(LockVisitsActivity.isVisible(this.activity))
		{
			try
			{
				// Any exception from dismissing is ignored, so the rest of the success path still
				// runs.
				LockVisitsActivity.getProgressDialog(this.activity).dismiss();
			}
			catch(final Exception aException)
			{
				// Do nothing ?
			}
		}

		final Visit visit = this.activity.getApp().currentVisit;
		if(visit != null)
		{
			visit.setLocked(false);
			visit.autoStart = true;
			visit.presenceVerificationMethod = "STT-LOCK";

			// The lock's last battery reading is stored as text on the activity's first lock, e.g.
			// a reading of 87 becomes "87".
			LockVisitsActivity.getFirstLock(this.activity).batteryStatus = "" + aLock.lastBatteryStatus();
			this.activity.getApp().currentVisit = visit;
		}

		final Intent visitViewIntent = new Intent(this.activity, VisitActivity.class);
		this.activity.startActivity(visitViewIntent);
		// The planned-activities list is fetched before submitting, and the visit is appended to
		// that same list afterwards.
		final Vector<PersonnelActivity> list = this.activity.getApp().visitController.getPlannedActivities();
		this.activity.getApp().visitController.submitActivity(visit);
		list.add(visit);
		this.activity.finish();
	}

	@Override
	public final void onFailure(final Lock aLock, final int aReason)
	{
		// The failure callback hands the dialog work to the UI thread through runOnUiThread rather
		// than touching views here.
		this.activity.runOnUiThread(new UnlockFailureRunnable(this));
	}

	private void showErrorDialog()
	{
		final AlertDialog dialog = new AlertDialog.Builder(this.activity).create();
		dialog.setTitle(this.activity.getText(R.string.lock_failure_title));
		dialog.setMessage(this.activity.getText(R.string.lock_failure_text));
		dialog.setButton(this.activity.getText(R.string.dialog_ok), new ServerAndLockErrorOkListener(this));
		dialog.show();
	}
}
