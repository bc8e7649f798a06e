/*
 * Updates the admin screen for a newly found key: hides the left lock icon, sets the status icon
 * to the new-key image, and writes the lock's device name into the lock_id text. It then shows the
 * request-configuration button and dialog 17.
 */
package unnamed;

import android.view.View;

import se.evvitor.sttmobile.activity.LockAdminVisitActivity;
import se.jalrizo.mobile.lock.Lock;
import se.evvitor.sttmobile.R;

final class ShowLockStatusTask implements Runnable
{
   private NewKeyListener listener;

   private Lock lock;

   ShowLockStatusTask(NewKeyListener listener, Lock lock)
   {
      this.listener = listener;
      this.lock = lock;
   }

   public final void run()
   {
      LockAdminVisitActivity.getLockIconLeft(listener.activity).setVisibility(View.INVISIBLE);
      LockAdminVisitActivity.getLockStatusIcon(listener.activity).setBackgroundResource(R.drawable.lock_status_new_key);
      LockAdminVisitActivity.setStatusText(listener.activity, R.id.lock_id, lock.deviceName);
      // The configure button is made visible only with primary access; without it the button keeps
      // its prior visibility.
      if (listener.activity.getApp().hasPrimaryAccess())
      {
         LockAdminVisitActivity.getConfigureButton(listener.activity).setVisibility(View.VISIBLE);
      }
      LockAdminVisitActivity.getRequestConfigButton(listener.activity).setVisibility(View.VISIBLE);
      try
      {
         listener.activity.showDialog(17);
      }
      catch (Exception x)
      {

      }
   }
}
