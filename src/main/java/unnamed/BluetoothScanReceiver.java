/*
 * Handles Bluetooth discovery broadcasts for the lock home screen. The address of each found
 * device is passed to the activity. When discovery finishes, the receiver is unregistered and the
 * size of the activity's nearby-lock list decides what happens next. Several nearby locks open a
 * chooser dialog, exactly one runs an operation picked by the activity's lock action, and none
 * shows dialog 21. The only state the receiver keeps is its activity reference, and every list,
 * selection and action it uses is read from or written to that activity.
 */
package unnamed;

import android.app.ProgressDialog;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import se.evvitor.sttmobile.activity.LockHomeActivity;
import se.evvitor.sttmobile.activity.LockUserInfo;
import se.jalrizo.mobile.lock.Lock;

public final class BluetoothScanReceiver
  extends BroadcastReceiver
{
  private LockHomeActivity activity;
  
  public BluetoothScanReceiver(LockHomeActivity activity)
  {
    this.activity = activity;
  }
  
  @Override
  public final void onReceive(Context context, Intent intent)
  {
    String action = intent.getAction();
    if ("android.bluetooth.device.action.FOUND".equals(action))
    {
      // The extra can be absent, so a null device is logged and skipped rather than dereferenced.
      BluetoothDevice device = (BluetoothDevice)intent.getParcelableExtra("android.bluetooth.device.extra.DEVICE");
      DeviceInfo deviceInfo = new DeviceInfo();
      if (device != null)
      {
        deviceInfo.address = device.getAddress();
        LockHomeActivity.onDeviceFound(this.activity, device.getAddress(), context);
      }
      else
      {
        MessageLog.log("The device found is null");
      }
    }
    else if ("android.bluetooth.adapter.action.DISCOVERY_FINISHED".equals(action))
    {
      // The receiver the activity hands back is unregistered before the nearby-lock list is acted
      // on.
      this.activity.unregisterReceiver(LockHomeActivity.getBluetoothReceiver(this.activity));
      // Any exception in the steps below is logged.
      try
      {
        ProgressDialog progressDialog = this.activity.progressDialog;
        if (LockHomeActivity.getNearbyLocks(this.activity).size() > 1)
        {
          LockUserDialog lockUserDialog = new LockUserDialog(context, LockHomeActivity.getNearbyLocks(this.activity), new HomeLockListener(this.activity, (byte)0), false);
          lockUserDialog.show();
        }
        else if (LockHomeActivity.getNearbyLocks(this.activity).size() == 1)
        {
          // With exactly one lock, that single entry supplies both the Lock to operate on and the
          // consumer recorded as selected.
          Lock lock = new Lock(((LockUserInfo)LockHomeActivity.getNearbyLocks(this.activity).firstElement()).lockInfo);
          LockHomeActivity.setSelectedConsumer(this.activity, ((LockUserInfo)LockHomeActivity.getNearbyLocks(this.activity).firstElement()).consumer);
          // Lock action 11 unlocks the single lock, but legacy devices instead get lockType 2, the
          // lock-info unlock path and the consumer view. Action 10 locks it, and any other action
          // does nothing here.
          if (LockHomeActivity.getLockAction(this.activity) == 11)
          {
            if (Dm80ConnectionListener.isLegacyDevice(((LockUserInfo)LockHomeActivity.getNearbyLocks(this.activity).firstElement()).lockInfo))
            {
              LockHomeActivity.getSelectedConsumer(this.activity).lockType = 2;
              LockHomeActivity.requestUnlockLockInfo(this.activity, ((LockUserInfo)LockHomeActivity.getNearbyLocks(this.activity).firstElement()).lockInfo);
              LockHomeActivity.requestShowConsumer(this.activity, LockHomeActivity.getSelectedConsumer(this.activity), "", true);
            }
            else
            {
              LockHomeActivity.requestUnlock(this.activity, lock);
            }
          }
          else if (LockHomeActivity.getLockAction(this.activity) == 10)
          {
            LockHomeActivity.requestLock(this.activity, lock);
          }
        }
        else if (LockHomeActivity.getNearbyLocks(this.activity).size() == 0)
        {
          this.activity.showDialog(21);
        }
      }
      catch (Exception e)
      {
        MessageLog.log("Handling discovery end failed: " + e);
      }
    }
  }
}
