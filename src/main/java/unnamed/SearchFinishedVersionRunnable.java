/*
 * Runs on the UI thread after a lock search in the version flow: it dismisses the progress dialog
 * and then inspects the current lock's versions.
 */
package unnamed;

import se.evvitor.sttmobile.activity.VisitActivity;

final class SearchFinishedVersionRunnable
  implements Runnable
{
  private SearchCallbackVersion owner;
  
  SearchFinishedVersionRunnable(SearchCallbackVersion owner)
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
      MessageLog.log("lock is : " + VisitActivity.getCurrentLock(this.owner.activity).lockAddress);
      // Dialog 26 is shown when no recommended version is known or it equals the installed one, so
      // an upgrade starts only for a differing recommended version and an address longer than 8
      // characters.
      if ((VisitActivity.getCurrentLock(this.owner.activity).recommendedVersion == null) || 
        (VisitActivity.getCurrentLock(this.owner.activity).recommendedVersion.equals(VisitActivity.getCurrentLock(this.owner.activity).installedVersion))) {
        this.owner.activity.showDialog(26);
      }else if (VisitActivity.getCurrentLock(this.owner.activity).lockAddress.length() > 8) {
          VisitActivity.startUpgrade(this.owner.activity, VisitActivity.getCurrentLock(this.owner.activity));
        }
    }}
}
