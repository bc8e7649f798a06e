/*
 * Dialog button handler that cancels the dialog and opens VisitExceptionActivity from the visit
 * activity.
 */
package unnamed;

import android.content.DialogInterface;
import android.content.Intent;

import se.evvitor.sttmobile.activity.VisitActivity;
import se.evvitor.sttmobile.activity.VisitExceptionActivity;

public final class ExceptionActivityClickListener implements DialogInterface.OnClickListener
{
  private VisitActivity activity;
  
  public ExceptionActivityClickListener(VisitActivity activity)
  {
    this.activity = activity;
  }
  
  @Override
  public final void onClick(DialogInterface dialog, int which)
  {
    dialog.cancel();
    Intent intent = new Intent(this.activity, VisitExceptionActivity.class);
    // Request code 1 is the code the activity's onActivityResult receives when the exception
    // screen returns its result.
    this.activity.startActivityForResult(intent, 1);
  }
}
