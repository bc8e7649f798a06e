/*
 * Runs on the UI thread after a successful battery read. It closes the waiting dialog and turns
 * the lock's flags and battery level into an OK, almost-low or low text. It then warns with a
 * dialog, records the status on the selected consumer, stores and logs that consumer, and redraws
 * the consumer list sorted by last name. Nothing happens when the callback holds no dialog.
 */
package unnamed;

import android.app.ProgressDialog;

import java.util.Collections;

import se.evvitor.sttmobile.activity.LockHomeActivity;
import se.jalrizo.mobile.lock.Lock;
import se.evvitor.sttmobile.R;

final class BatteryStatusUpdateTask implements Runnable
{
   private LockStatusCallback callback;

   private boolean badBattery;

   private boolean lowBattery;

   private Lock androidlock;

   BatteryStatusUpdateTask(LockStatusCallback callback, boolean badBattery, boolean lowBattery, Lock androidlock)
   {
      this.callback = callback;
      this.badBattery = badBattery;
      this.lowBattery = lowBattery;
      this.androidlock = androidlock;
   }

   public final void run()
   {
      ProgressDialog progressDialog = callback.dialog;

      try
      {
         //Dismiss waiting dialog
         if (progressDialog != null)
         {
            callback.dialog.dismiss();
            String resultstring = LockHomeActivity.getBatteryOkText(callback.activity);

            // The checks run in priority order: badBattery gives low, then lowBattery gives almost
            // low, then a level under 6100 gives low and under 6500 gives almost low. For example,
            // both flags false and level 6300 gives almost low. In test mode none of these run and
            // the text stays OK.
            if (!LockHomeActivity.isTestMode(callback.activity))
            {
               if (badBattery)
               {
                  resultstring = LockHomeActivity.getBatteryLowText(callback.activity);
               }
               else if (lowBattery)
               {
                  resultstring = LockHomeActivity.getBatteryAlmostLowText(callback.activity);
               }
               else if (androidlock.lastBatteryStatus() < 6100)
               {
                  resultstring = LockHomeActivity.getBatteryLowText(callback.activity);
               }
               else if (androidlock.lastBatteryStatus() < 6500)
               {
                  resultstring = LockHomeActivity.getBatteryAlmostLowText(callback.activity);
               }
            }

            if (!LockHomeActivity.isTestMode(callback.activity)
                  && resultstring.equals(LockHomeActivity.getBatteryLowText(callback.activity)))
            {
               // Low shows dialog 19 and almost low shows dialog 18; an OK result shows no dialog
               // and leaves batteryStatus unchanged.
               callback.activity.showDialog(19);
               LockHomeActivity.getSelectedConsumer(callback.activity).batteryStatus = callback.activity
                     .getString(R.string.battery_label)
                     + ": " + callback.activity.getString(R.string.battery_low);
            }
            else if (!LockHomeActivity.isTestMode(callback.activity)
                  && resultstring.equals(LockHomeActivity.getBatteryAlmostLowText(callback.activity)))
            {
               callback.activity.showDialog(18);
               LockHomeActivity.getSelectedConsumer(callback.activity).batteryStatus = callback.activity
                     .getString(R.string.battery_label)
                     + ": " + callback.activity.getString(R.string.battery_almost_low);
            }

            // The index is taken before removal so the updated consumer can be put back at the
            // same position after its fields change.
            int index = LockHomeActivity.getConsumers(callback.activity).indexOf(
                  LockHomeActivity.getSelectedConsumer(callback.activity));
            LockHomeActivity.getConsumers(callback.activity).remove(LockHomeActivity.getSelectedConsumer(callback.activity));

            // mainLockValue is 1 only for the OK text, so test mode always sets 1.
            if (resultstring.equals(LockHomeActivity.getBatteryOkText(callback.activity)))
            {
               LockHomeActivity.getSelectedConsumer(callback.activity).mainLockValue = 1;
            }
            else
            {
               LockHomeActivity.getSelectedConsumer(callback.activity).mainLockValue = 0;
            }

            LockHomeActivity.getSelectedConsumer(callback.activity).operationTime = AppIcon.currentTimeLabel();

            LockHomeActivity.getSelectedConsumer(callback.activity).lockOperation = callback.activity
                  .getString(R.string.log_locked);
            // The store update and log request run while the consumer is out of the list; it is
            // reinserted right after.
            PersonInfoStore store = new PersonInfoStore(callback.activity.getApplicationContext());
            store.updateMainLockValue(LockHomeActivity.getSelectedConsumer(callback.activity));
            LockHomeActivity.requestAddLogEntry(callback.activity, LockHomeActivity.getSelectedConsumer(callback.activity));
            LockHomeActivity.getConsumers(callback.activity).insertElementAt(
                  LockHomeActivity.getSelectedConsumer(callback.activity), index);

            // Sorting after reinsertion means the final position follows last-name order, not the
            // saved index.
            Collections.sort(LockHomeActivity.getConsumers(callback.activity), new LastNameComparator(callback.activity, (byte) 0));
            callback.activity.showConsumerList(LockHomeActivity.getConsumers(callback.activity));
         }
      }
      catch (Exception x)
      {
      }
   }
}
