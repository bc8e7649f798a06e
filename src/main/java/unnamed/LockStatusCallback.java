/*
 * Receives the outcome of a lock status request and posts the matching task to the UI thread. On
 * success it vibrates if a vibrator exists, reads the battery level and flags, appends a line to
 * the test file in test mode, and posts BatteryStatusUpdateTask. On failure it posts
 * LockStatusFailedTask with the status code. The dialog it holds is the one
 * BatteryStatusUpdateTask dismisses.
 */
package unnamed;

import android.app.ProgressDialog;

import se.evvitor.sttmobile.activity.LockHomeActivity;
import se.evvitor.sttmobile.data.LockInfo;
import se.jalrizo.mobile.lock.Lock;

public final class LockStatusCallback implements LockOperationCallback
{
   final LockHomeActivity activity;

   final ProgressDialog dialog;

   public LockStatusCallback(LockHomeActivity activity, ProgressDialog dialog)
   {
      super();
      this.activity = activity;
      this.dialog = dialog;
   }

   public final void onSuccess(Lock androidlock)
   {
      if (LockHomeActivity.getVibrator(activity) != null)
      {
         LockHomeActivity.getVibrator(activity).vibrate(LockInfo.VIBRATE_PATTERN, -1);
      }

      int batlvl = androidlock.lastBatteryStatus();
      final boolean badBattery = androidlock.isBadBattery();
      final boolean lowBattery = androidlock.isLowBattery();
      if (LockHomeActivity.isTestMode(activity))
      {
         String timestring = AppIcon.formatTime(AppIcon.now());
         String batLevel = "BatteryLevel: " + batlvl;
         String badbat = "badBattery: " + badBattery;
         String lowbat = "lowBattery: " + lowBattery;

         // The parts are joined without separators, so level 6300 with both flags false writes
         // "<time>: Lock:  BatteryLevel: 6300badBattery: falselowBattery: false".
         String message = timestring + ": " + "Lock:  " + batLevel + badbat + lowbat + "\n";

         LockHomeActivity.writeTestFile(activity, message);
      }

      //Apply results to view
      activity.runOnUiThread(new BatteryStatusUpdateTask(this, badBattery, lowBattery, androidlock));
   }

   public final void onFailure(Lock androidlock, int status)
   {
      activity.runOnUiThread(new LockStatusFailedTask(this, status));
   }
}
