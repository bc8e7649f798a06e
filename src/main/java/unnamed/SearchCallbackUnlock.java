/*
 * Search callback for the unlock flow. onLocksFound makes the first found lock the activity's
 * current lock and posts SearchFinishedUnlockRunnable to the UI thread, which may unlock it.
 * onSearchCompleted posts SearchFailedUnlockRunnable, which only dismisses the progress dialog.
 */
package unnamed;

import android.app.ProgressDialog;

import java.util.Vector;

import se.evvitor.sttmobile.activity.VisitActivity;
import se.evvitor.sttmobile.data.LockInfo;
import se.jalrizo.mobile.lock.Lock;

public final class SearchCallbackUnlock implements SearchCallback
{
  final VisitActivity activity;
  final ProgressDialog progressDialog;
  
  public SearchCallbackUnlock(VisitActivity activity, ProgressDialog progressDialog)
  {
    this.activity = activity;
    this.progressDialog = progressDialog;
  }
  
@Override
public final void onLocksFound(Vector locks)
{
  MessageLog.log("onSearchFinished");
  
  // Clearing first means a null or empty result leaves no current lock from an earlier search.
  VisitActivity.setCurrentLock(this.activity, (Lock)null);
  if ((locks != null) && (locks.size() > 0))
  {
    MessageLog.log("first element = " + ((LockInfo)locks.firstElement()).address);
    VisitActivity.setCurrentLock(this.activity, new Lock((LockInfo)locks.firstElement()));
  }
  this.activity.runOnUiThread(new SearchFinishedUnlockRunnable(this));
}

@Override
public final void onSearchCompleted()
{
  MessageLog.log("onSearchFailed");
  this.activity.runOnUiThread(new SearchFailedUnlockRunnable(this));
}
}
