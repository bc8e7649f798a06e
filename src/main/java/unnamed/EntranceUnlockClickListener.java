package unnamed;

import android.view.View;

import java.util.Vector;

import se.evvitor.sttmobile.activity.LockHomeActivity;
import se.evvitor.sttmobile.activity.LockUserInfo;

/**
 * Opens the selected consumer's entrance lock. Without an adapter or a selected consumer, the
 * click is ignored.
 */
public final class EntranceUnlockClickListener
  implements View.OnClickListener
{
  private LockHomeActivity activity;
  
  public EntranceUnlockClickListener(LockHomeActivity activity)
  {
    this.activity = activity;
  }
  
  @Override
  public final void onClick(View view)
  {
    if (this.activity.bluetoothAdapter != null)
    {
      if (!this.activity.bluetoothAdapter.isEnabled()) {
        // While Bluetooth is off, only dialog 2 is shown.
        this.activity.showDialog(2);
      } else if (LockHomeActivity.getSelectedConsumer(this.activity) != null)
      {
        Vector entranceLocks = LockHomeActivity.getEntranceLocks(LockHomeActivity.getSelectedConsumer(this.activity));
        // Action 11 is set only when a chooser is shown. One lock is opened directly with lockType
        // 2. None does nothing.
        if (entranceLocks.size() > 1)
        {
          LockHomeActivity.setLockAction(this.activity, 11);
          LockChooserDialog chooserDialog = new LockChooserDialog(this.activity, entranceLocks, new LockSelectionListener(this.activity, (byte)0));
          chooserDialog.show();
        }
        else if (entranceLocks.size() == 1)
        {
          LockHomeActivity.getSelectedConsumer(this.activity).lockType = 2;
          LockHomeActivity.requestUnlockLockInfo(this.activity, ((LockUserInfo)entranceLocks.firstElement()).lockInfo);
        }
      }
    }
  }
}
