/*
 * Dialog button handler that starts the visit on the activity by calling startVisit(true); it does
 * not cancel the dialog itself.
 */
package unnamed;

import android.content.DialogInterface;

import se.evvitor.sttmobile.activity.VisitActivity;

public final class ConfirmClickListener implements DialogInterface.OnClickListener
{
  private VisitActivity activity;
  
  public ConfirmClickListener(VisitActivity activity) {
	  this.activity = activity;
  }

  @Override
  public final void onClick(DialogInterface dialog, int which) {
	  this.activity.startVisit(true);
  }
}
