package unnamed;

import android.app.ProgressDialog;

import java.util.Collections;

import se.evvitor.sttmobile.activity.LockHomeActivity;
import se.evvitor.sttmobile.data.ServiceConsumer;
import se.evvitor.sttmobile.data.LockInfo;
import se.jalrizo.mobile.lock.Lock;
import se.evvitor.sttmobile.R;

/**
 * Callback for an unlock from the lock home screen: the unlock twin of LockStatusCallback. Both
 * outcomes are handed to the UI thread.
 */
public final class UnlockResultListener implements LockOperationCallback
{
   final LockHomeActivity activity;

   final ProgressDialog dialog;

   public UnlockResultListener(LockHomeActivity activity, ProgressDialog dialog)
   {
      this.activity = activity;
      this.dialog = dialog;
   }

   public final void onSuccess(final Lock androidlock)
   {
      if (LockHomeActivity.getVibrator(activity) != null)
      {
         LockHomeActivity.getVibrator(activity).vibrate(LockInfo.VIBRATE_PATTERN, -1);
      }
      activity.runOnUiThread(new Runnable()
      {
         public void run()
         {
            if (dialog != null && dialog.isShowing())
            {
               dialog.dismiss();
            }
            ServiceConsumer consumer = LockHomeActivity.getSelectedConsumer(activity);
            if (consumer == null)
            {
               return;
            }
            if (androidlock.isBadBattery())
            {
               consumer.batteryStatus = activity.getString(R.string.battery_label) + ": " + activity.getString(R.string.battery_low);
               activity.showDialog(19);
            }
            else if (androidlock.isLowBattery())
            {
               consumer.batteryStatus = activity.getString(R.string.battery_label) + ": " + activity.getString(R.string.battery_almost_low);
               activity.showDialog(18);
            }
            int index = LockHomeActivity.getConsumers(activity).indexOf(consumer);
            LockHomeActivity.getConsumers(activity).remove(consumer);
            consumer.operationTime = AppIcon.currentTimeLabel();
            consumer.lockOperation = activity.getString(R.string.log_lock_failed);
            new PersonInfoStore(activity.getApplicationContext()).updateMainLockValue(consumer);
            LockHomeActivity.requestAddLogEntry(activity, consumer);
            if (index >= 0)
            {
               LockHomeActivity.getConsumers(activity).insertElementAt(consumer, index);
            }
            Collections.sort(LockHomeActivity.getConsumers(activity), new LastNameComparator(activity, (byte) 0));
            activity.showConsumerList(LockHomeActivity.getConsumers(activity));
         }
      });
   }

   public final void onFailure(Lock androidlock, int status)
   {
      activity.runOnUiThread(new LockStatusFailedTask(new LockStatusCallback(activity, dialog), status));
   }
}
