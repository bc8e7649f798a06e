/*
 * Routes taps on the lock home buttons by the view's string tag. Nothing happens without a
 * Bluetooth adapter, and a disabled adapter shows dialog 2 instead. With a selected consumer, the
 * entrance and main tags unlock that consumer's locks, directly when there is one and through a
 * chooser dialog when there are several. Without a selected consumer, only the search tag acts,
 * starting a lock-selection activity for a result. The lock action written to the activity is what
 * the search intent carries as its operation extra.
 */
package unnamed;

import android.content.Intent;
import android.view.View;

import java.util.Vector;

import se.evvitor.sttmobile.activity.LockHomeActivity;
import se.evvitor.sttmobile.activity.LockOperationActivity;
import se.evvitor.sttmobile.activity.LockOperationAndBleActivity;
import se.evvitor.sttmobile.activity.LockUserInfo;
import se.jalrizo.mobile.lock.Lock;

public final class LockHomeButtonListener
  implements View.OnClickListener
{
  private LockHomeActivity activity;
  
  public LockHomeButtonListener(LockHomeActivity activity)
  {
    this.activity = activity;
  }
  
  @Override
  public final void onClick(View view)
  {
    if (this.activity.bluetoothAdapter != null)
    {
      if (!this.activity.bluetoothAdapter.isEnabled())
      {
        this.activity.showDialog(2);
      }
      else
      {
        // The tag is cast to String and compared with equals, so it must be a non-null String for
        // any branch below to run.
        String tag = (String)view.getTag();
        if (LockHomeActivity.getSelectedConsumer(this.activity) != null)
        {
          if (tag.equals("enterance"))
          {
            LockHomeActivity.setLockAction(this.activity, 12);
            // Entrance handling sets lock action 12 even when the list is empty; an empty list
            // then does nothing further.
            Vector entranceLocks = LockHomeActivity.getEntranceLocks(LockHomeActivity.getSelectedConsumer(this.activity));
            if (entranceLocks.size() > 1)
            {
              // lockType 2 is set on the consumer in both entrance branches, whether the lock is
              // chosen in the dialog or unlocked directly.
              LockHomeActivity.getSelectedConsumer(this.activity).lockType = 2;
              LockChooserDialog chooserDialog = new LockChooserDialog(this.activity, entranceLocks, new LockSelectionListener(this.activity, (byte)0));
              chooserDialog.show();
            }
            else if (entranceLocks.size() == 1)
            {
              LockHomeActivity.getSelectedConsumer(this.activity).lockType = 2;
              LockHomeActivity.requestUnlockLockInfo(this.activity, ((LockUserInfo)entranceLocks.firstElement()).lockInfo);
            }
          }
          else if (tag.equals("main"))
          {
            // Several main locks open the chooser with lock action 11. A single one is unlocked
            // directly through a new Lock built from its lock info, and the lock action is left
            // unchanged.
            Vector mainLocks = LockHomeActivity.getMainLocks(LockHomeActivity.getSelectedConsumer(this.activity));
            if (mainLocks.size() > 1)
            {
              LockHomeActivity.setLockAction(this.activity, 11);
              LockChooserDialog chooserDialog = new LockChooserDialog(this.activity, mainLocks, new LockSelectionListener(this.activity, (byte)0));
              chooserDialog.show();
            }
            else if (mainLocks.size() == 1)
            {
              Lock lock = new Lock(((LockUserInfo)mainLocks.firstElement()).lockInfo);
              LockHomeActivity.requestUnlock(this.activity, lock);
            }
          }
        }
        else if (tag.equals("search"))
        {
          LockHomeActivity.setLockAction(this.activity, 11);
          // The BLE-capable activity is used when the device reports the bluetooth_le feature.
          // Both intents carry the same start_search flag, operation and request code, so the
          // result returns to the activity's onActivityResult under the lock-select code either
          // way.
          if (this.activity.getPackageManager().hasSystemFeature("android.hardware.bluetooth_le"))
          {
            Intent intent = new Intent(this.activity, LockOperationAndBleActivity.class);
            intent.putExtra("start_search", true);
            intent.putExtra("operation", LockHomeActivity.getLockAction(this.activity));
            this.activity.startActivityForResult(intent, LockHomeActivity.getRequestCodeLockSelect(this.activity));
          }
          else
          {
            Intent intent = new Intent(this.activity, LockOperationActivity.class);
            intent.putExtra("start_search", true);
            intent.putExtra("operation", LockHomeActivity.getLockAction(this.activity));
            this.activity.startActivityForResult(intent, LockHomeActivity.getRequestCodeLockSelect(this.activity));
          }
        }
      }
    }
  }
}
