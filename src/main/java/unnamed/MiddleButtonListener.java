package unnamed;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;

import java.util.Vector;

import se.evvitor.sttmobile.activity.LockHomeActivity;
import se.evvitor.sttmobile.activity.LockOperationActivity;
import se.evvitor.sttmobile.activity.LockOperationAndBleActivity;
import se.evvitor.sttmobile.activity.LockUserInfo;
import se.jalrizo.mobile.lock.Lock;

/**
 * Handles the main unlock button: the unlock twin of LockHomeClickListener.
 */
public final class MiddleButtonListener implements View.OnClickListener
{
   private LockHomeActivity activity;

   public MiddleButtonListener(LockHomeActivity activity)
   {
      this.activity = activity;
   }

   public final void onClick(View v)
   {
      if (activity.bluetoothAdapter != null)
      {
         if (!activity.bluetoothAdapter.isEnabled())
         {
            activity.showDialog(2);
         }
         else
         {
            String tag = (String) v.getTag();
            if (LockHomeActivity.getSelectedConsumer(activity) == null)
            {
               if (tag.equals("search"))
               {
                  LockHomeActivity.setLockAction(activity, 11);
                  Intent searchIntent = null;
                  if (activity.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE))
                  {
                     searchIntent = new Intent(activity, LockOperationAndBleActivity.class);
                  }
                  else
                  {
                     searchIntent = new Intent(activity, LockOperationActivity.class);
                  }
                  searchIntent.putExtra("start_search", true);
                  searchIntent.putExtra("operation", LockHomeActivity.getLockAction(activity));
                  activity.startActivityForResult(searchIntent, LockHomeActivity.getRequestCodeLockSelect(activity));
               }
            }
            else if (tag.equals("main"))
            {
               Vector list = SessionManager.buildLockUserInfos(LockHomeActivity.getSelectedConsumer(activity));
               if (list.size() > 1)
               {
                  LockHomeActivity.setLockAction(activity, 11);
                  LockChooserDialog dialog = new LockChooserDialog(activity, list, new LockSelectionListener(activity, (byte) 0));
                  dialog.show();
               }
               else if (list.size() == 1)
               {
                  Lock lock = new Lock(((LockUserInfo) list.firstElement()).lockInfo);
                  LockHomeActivity.requestUnlock(activity, lock);
               }
            }
         }
      }
   }
}
