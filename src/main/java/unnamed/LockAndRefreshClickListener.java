/*
 * Dialog button handler that cancels the dialog, sets the current visit to locked and then calls
 * endVisit(true, false, true); the visit must exist, since getVisit's result is not null-checked.
 */
package unnamed;

import android.content.DialogInterface;

import se.evvitor.sttmobile.activity.VisitActivity;

public final class LockAndRefreshClickListener implements DialogInterface.OnClickListener
{
  private VisitActivity activity;
  
  public LockAndRefreshClickListener(VisitActivity activity)
  {
    this.activity = activity;
  }
  
  @Override
  public final void onClick(DialogInterface dialog, int which)
  {
    dialog.cancel();
    VisitActivity.getVisit(this.activity).setLocked(true);
    this.activity.endVisit(true, false, true);
  }
}
