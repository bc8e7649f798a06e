package unnamed;

import android.app.ProgressDialog;
import android.os.PowerManager;

import se.evvitor.sttmobile.activity.LockHomeActivity;
import se.evvitor.sttmobile.R;

/**
 * Sets up the horizontal progress dialog for an upgrade and holds a wake lock while it is shown.
 */
public final class LockHomeFirmwareUpgradeProgressRunnable
  implements Runnable
{
  private LockHomeActivity activity;
  private ProgressDialog progressDialog;
  
  public LockHomeFirmwareUpgradeProgressRunnable(LockHomeActivity activity, ProgressDialog progressDialog)
  {
    this.activity = activity;
    this.progressDialog = progressDialog;
  }
  
  @Override
  public final void run()
  {
    this.progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
    this.progressDialog.setTitle(this.activity.getText(R.string.info_title));
    this.progressDialog.setMessage(this.activity.getText(R.string.info_unlock));
    this.progressDialog.setCancelable(false);
    // Progress runs 0..1000. LockHomeFirmwareUpgradeCallback treats 1000 or more as transfer complete.
    this.progressDialog.setMax(1000);
    // When the activity is not resumed, neither the wake lock nor the dialog is taken.
    if (this.activity.isActive)
    {
      // The wake lock is created and acquired only once. Later runs reuse it without acquiring
      // again.
      if (LockHomeActivity.getWakeLock(this.activity) == null)
      {
        LockHomeActivity.setWakeLock(this.activity, LockHomeActivity.getPowerManager(this.activity).newWakeLock(PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "LockHomeActivity"));
        LockHomeActivity.getWakeLock(this.activity).acquire();
      }
      this.progressDialog.show();
    }
  }
}
