/*
 * Runs on the UI thread after an unlock search: it dismisses the progress dialog, ignoring
 * failures, and calls startUnlock on the current lock when one is set and its address has more
 * than 8 characters; a shorter address does nothing further.
 */
package unnamed;

import se.evvitor.sttmobile.activity.VisitActivity;

final class SearchFinishedUnlockRunnable implements Runnable
{
  private SearchCallbackUnlock owner;
  
  SearchFinishedUnlockRunnable(SearchCallbackUnlock owner)
  {
    this.owner = owner;
  }
  
  @Override
  public final void run()
  {
    try
    {
      this.owner.progressDialog.dismiss();
    }
    catch (Exception e) {}
    if (VisitActivity.getCurrentLock(this.owner.activity) != null)
    {
      MessageLog.log("loxk is : " + VisitActivity.getCurrentLock(this.owner.activity).lockAddress);
      if (VisitActivity.getCurrentLock(this.owner.activity).lockAddress.length() > 8) {
        VisitActivity.startUnlock(this.owner.activity, VisitActivity.getCurrentLock(this.owner.activity));
      }
    }
  }
}
