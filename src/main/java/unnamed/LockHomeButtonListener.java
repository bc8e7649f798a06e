package unnamed;

import android.content.Intent;
import android.view.View;

import java.util.Vector;

import se.evvitor.sttmobile.activity.LockHomeActivity;
import se.evvitor.sttmobile.activity.LockOperationActivity;
import se.evvitor.sttmobile.activity.LockOperationAndBleActivity;
import se.evvitor.sttmobile.activity.LockUserInfo;
import se.jalrizo.mobile.lock.Lock;

/**
 * Click handler for the lock home buttons. The view's tag picks the branch: "enterance", "main" or
 * "search". Other tags do nothing.
 */
public final class LockHomeButtonListener
  implements View.OnClickListener
{
  private LockHomeActivity activity;
  
  public LockHomeButtonListener(LockHomeActivity paramActivity)
  {
    this.activity = paramActivity;
  }
  
  @Override
  public final void onClick(View paramView)
  {
    // With no Bluetooth adapter the click is ignored.
    if (this.activity.bluetoothAdapter != null)
    {
      if (!this.activity.bluetoothAdapter.isEnabled())
      {
        // While Bluetooth is off, only dialog 2 is shown and no lock flow starts.
        this.activity.showDialog(2);
      }
      else
      {
        // The tag must be a String. A null tag throws NullPointerException at the first equals
        // call below.
        Object localObject2 = (String)paramView.getTag();
        // Entrance and main are handled only with a selected consumer. "search" is handled only
        // without one.
        if (LockHomeActivity.getSelectedConsumer(this.activity) != null)
        {
          if (((String)localObject2).equals("enterance"))
          {
            // Action 12 is set before the lock count is checked, so it is set even when the
            // consumer has no entrance locks.
            LockHomeActivity.setLockAction(this.activity, 12);
            Vector localVector = LockHomeActivity.getEntranceLocks(LockHomeActivity.getSelectedConsumer(this.activity));
            // More than one lock opens a chooser. Exactly one is opened directly. None does
            // nothing.
            if (localVector.size() > 1)
            {
              LockHomeActivity.getSelectedConsumer(this.activity).lockType = 2;
              LockChooserDialog localLockChooserDialog = new LockChooserDialog(this.activity, localVector, new LockSelectionListener(this.activity, (byte)0));
              localLockChooserDialog.show();
            }
            else if (localVector.size() == 1)
            {
              LockHomeActivity.getSelectedConsumer(this.activity).lockType = 2;
              LockHomeActivity.requestUnlockLockInfo(this.activity, ((LockUserInfo)localVector.firstElement()).lockInfo);
            }
          }
          else if (((String)localObject2).equals("main"))
          {
            Object localObject1 = LockHomeActivity.getMainLocks(LockHomeActivity.getSelectedConsumer(this.activity));
            if (((Vector)localObject1).size() > 1)
            {
              // For main locks the action is set only when a chooser is shown. A single lock is
              // unlocked directly.
              LockHomeActivity.setLockAction(this.activity, 11);
              localObject2 = new LockChooserDialog(this.activity, (Vector)localObject1, new LockSelectionListener(this.activity, (byte)0));
              ((LockChooserDialog)localObject2).show();
            }
            else if (((Vector)localObject1).size() == 1)
            {
              localObject2 = new Lock(((LockUserInfo)((Vector)localObject1).firstElement()).lockInfo);
              LockHomeActivity.requestUnlock(this.activity, (Lock)localObject2);
            }
          }
        }
        else if (((String)localObject2).equals("search"))
        {
          LockHomeActivity.setLockAction(this.activity, 11);
          // The BLE activity is used only when the device reports the Bluetooth LE feature. Both
          // targets get the same extras and request code.
          if (this.activity.getPackageManager().hasSystemFeature("android.hardware.bluetooth_le"))
          {
            localObject2 = new Intent(this.activity, LockOperationAndBleActivity.class);
            ((Intent)localObject2).putExtra("start_search", true);
            ((Intent)localObject2).putExtra("operation", LockHomeActivity.getLockAction(this.activity));
            this.activity.startActivityForResult((Intent)localObject2, LockHomeActivity.getRequestCodeLockSelect(this.activity));
          }
          else
          {
            localObject2 = new Intent(this.activity, LockOperationActivity.class);
            ((Intent)localObject2).putExtra("start_search", true);
            ((Intent)localObject2).putExtra("operation", LockHomeActivity.getLockAction(this.activity));
            this.activity.startActivityForResult((Intent)localObject2, LockHomeActivity.getRequestCodeLockSelect(this.activity));
          }
        }
      }
    }
  }
}
