/*
 * Forwards any click on its view to the activity's header-reset request, whichever view was
 * clicked.
 */
package unnamed;

import android.view.View;

import se.evvitor.sttmobile.activity.LockHomeActivity;

public final class LockMenuClickListener
  implements View.OnClickListener
{
  private LockHomeActivity activity;
  
  public LockMenuClickListener(LockHomeActivity activity)
  {
    this.activity = activity;
  }
  
  @Override
  public final void onClick(View view)
  {
    LockHomeActivity.requestResetHeader(this.activity);
  }
}
