/*
 * Routes clicks on the lock home screen's "search" and "main" buttons into a lock or unlock
 * action, depending on the action code given at construction. Nothing happens without a Bluetooth
 * adapter, and a disabled adapter only shows dialog 2. With no consumer selected only the search
 * tag acts, starting a lock search activity for result. With a consumer selected only the main tag
 * acts, using that consumer's locks.
 */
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
 * Handles the main lock button and the lock search button, or their unlock twins.
 */
public class LockHomeClickListener implements View.OnClickListener
{
   private LockHomeActivity activity;
   /** 10 locks; 11 unlocks (MiddleButtonListener). */
   private int action;

   public LockHomeClickListener(LockHomeActivity activity)
   {
      // The public constructor uses action 10, so this listener locks unless built with 11.
      this(activity, 10);
   }

   LockHomeClickListener(LockHomeActivity activity, int action)
   {
      this.activity = activity;
      this.action = action;
   }
   
   public final void onClick(View v)
   {
      // Make sure Bluetooth is usable
      if (activity.bluetoothAdapter != null)
      {
         // Ask for Bluetooth if necessary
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
                  LockHomeActivity.setLockAction(activity, action);
                  Intent searchIntent = null;
                  // Devices that report Bluetooth LE get LockOperationAndBleActivity; others get
                  // LockOperationActivity.
                  if (activity.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE))
                  {
                     searchIntent = new Intent(activity, LockOperationAndBleActivity.class);
                  }
                  else
                  {
                     searchIntent = new Intent(activity, LockOperationActivity.class);
                  }
                  searchIntent.putExtra("start_search", true);
                  // Passes the action set just above as the operation.
                  searchIntent.putExtra("operation", LockHomeActivity.getLockAction(activity));
                  activity.startActivityForResult(searchIntent, LockHomeActivity.getRequestCodeLockSelect(activity));
               }
            }
            else if (tag.equals("main"))
            {
               Vector list = SessionManager.buildLockUserInfos(LockHomeActivity.getSelectedConsumer(activity));
               // Several locks open a chooser, with the action stored on the activity first. A
               // single lock is acted on directly, 11 unlocking and any other value locking. An
               // empty list does nothing.
               if (list.size() > 1)
               {
                  LockHomeActivity.setLockAction(activity, action);
                  LockChooserDialog dialog = new LockChooserDialog(activity, list, new LockSelectionListener(activity, (byte) 0));
                  dialog.show();
               }
               else if (list.size() == 1)
               {
                  Lock lock = new Lock(((LockUserInfo) list.firstElement()).lockInfo);
                  if (action == 11)
                     LockHomeActivity.requestUnlock(activity, lock);
                  else
                     LockHomeActivity.requestLock(activity, lock);
               }
            }
         }
      }
   }
}
