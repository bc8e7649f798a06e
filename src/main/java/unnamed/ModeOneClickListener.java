package unnamed;

import android.view.View;

import se.evvitor.sttmobile.activity.LockAdminVisitActivity;

/**
 * Click listener that selects config status 1.
 */
public final class ModeOneClickListener implements View.OnClickListener
{
   private LockAdminVisitActivity activity;

   public ModeOneClickListener(LockAdminVisitActivity activity)
   {
      this.activity = activity;
   }

   /**
    * Stores config status 1 as pending and shows dialog 21.
    */
   public final void onClick(View v)
   {
      // The pending status is set before dialog 21 is shown, so it is already in place when the
      // dialog opens.
      LockAdminVisitActivity.setPendingConfigStatus(activity, 1);
      activity.showDialog(21);
   }
}
