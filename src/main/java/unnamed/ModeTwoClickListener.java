package unnamed;

import android.view.View;

import se.evvitor.sttmobile.activity.LockAdminVisitActivity;

/**
 * Click listener that selects config status 2.
 */
public final class ModeTwoClickListener implements View.OnClickListener
{
   private LockAdminVisitActivity activity;

   public ModeTwoClickListener(LockAdminVisitActivity activity)
   {
      this.activity = activity;
   }

   /**
    * Stores config status 2 as pending and shows dialog 21.
    */
   public final void onClick(View v)
   {
      // The pending status is set before dialog 21 is shown, so it is already in place when the
      // dialog opens.
      LockAdminVisitActivity.setPendingConfigStatus(activity, 2);
      activity.showDialog(21);
   }
}
