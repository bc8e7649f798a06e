package unnamed;

import android.view.View;

import se.evvitor.sttmobile.activity.LockAdminVisitActivity;

/**
 * Click listener that selects config status 3.
 */
public final class ModeThreeClickListener implements View.OnClickListener
{
   private LockAdminVisitActivity activity;

   public ModeThreeClickListener(LockAdminVisitActivity activity)
   {
      this.activity = activity;
   }

   /**
    * Stores config status 3 as pending and shows dialog 21.
    */
   public final void onClick(View v)
   {
      // The pending status is set before dialog 21 is shown, so it is already in place when the
      // dialog opens.
      LockAdminVisitActivity.setPendingConfigStatus(activity, 3);
      activity.showDialog(21);
   }
}
