/*
 * Search callback for the visit lock flow. onLocksFound makes the first found lock the activity's
 * current lock and posts SearchFinishedRunnable to the UI thread, which may start that lock.
 * onSearchCompleted posts SearchFailedRunnable, which only dismisses the progress dialog.
 */
package unnamed;

import android.app.ProgressDialog;

import java.util.Vector;

import se.evvitor.sttmobile.activity.VisitActivity;
import se.evvitor.sttmobile.data.LockInfo;
import se.jalrizo.mobile.lock.Lock;

public final class VisitSearchCallback implements SearchCallback
{
  final VisitActivity activity;
  final ProgressDialog progressDialog;
  
  public VisitSearchCallback(VisitActivity parent, ProgressDialog progressDialog)
  {
    this.activity = parent;
    this.progressDialog = progressDialog;
  }

@Override
public final void onLocksFound(Vector locks) {
	MessageLog.log("onSearchFinished");

	// Clearing first means a null or empty result leaves no current lock from an earlier search.
	VisitActivity.setCurrentLock(this.activity, (Lock)null);

	if ((locks != null) && (locks.size() > 0))
	{
		MessageLog.log("first element = " + ((LockInfo)locks.firstElement()).address);

		VisitActivity.setCurrentLock(this.activity, new Lock((LockInfo)locks.firstElement()));
	}
	
	this.activity.runOnUiThread(new SearchFinishedRunnable(this));
}
@Override
public final void onSearchCompleted() {
	MessageLog.log("onSearchFailed");
    this.activity.runOnUiThread(new SearchFailedRunnable(this));
    
}
}
