package unnamed;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.AsyncTask;

import se.evvitor.sttmobile.activity.LockAdminVisitActivity;

/**
 * Starts a low priority lock search thread, using BLE when the device supports it.
 */
public final class LockAdminLockSearchTask extends AsyncTask
{
   private LockAdminVisitActivity activity;

   /**
    * Creates a new task for a specified activity.
    */
   private LockAdminLockSearchTask(LockAdminVisitActivity activity)
   {
      super();
      this.activity = activity;
   }

   /**
    * The byte argument is ignored; it only selects this public constructor.
    */
   public LockAdminLockSearchTask(LockAdminVisitActivity activity, byte marker)
   {
      this(activity);
   }

   protected final void onPreExecute()
   {
      super.onPreExecute();

      // Show the progress dialog
      if (LockAdminVisitActivity.isActivityResumed(activity))
      {
         // Dialog 7 is shown only while the activity is resumed.
         activity.showDialog(7);
      }
   }

   private Void startSearchThreads()
   {
      LockScanner scanner = new LockScanner();

      // Earlier results and the chosen config lock are cleared before the scan starts, so each
      // search begins from empty lists.
      activity.addressList.clear();
      activity.lockList.clear();
      LockAdminVisitActivity.currentLock = null;
      
      Context ctx = activity.getApplicationContext();
      LockAdminScanResultListener listener2 = new LockAdminScanResultListener(activity);

      // Exactly one scan thread is started, BLE when the device reports the feature and classic
      // otherwise. Minimum priority keeps it behind the UI.
      if (ctx.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE))
      {
         Thread bleSearchThread = new Thread(new LeScanTask(scanner, ctx, listener2));
         bleSearchThread.setPriority(Thread.MIN_PRIORITY);
         bleSearchThread.start();
      }
      else
      {
         Thread classicSearchThread = new Thread(new ClassicScanTask(scanner, ctx,  listener2));
         classicSearchThread.setPriority(Thread.MIN_PRIORITY);
         classicSearchThread.start();
      }
      // Returns as soon as the thread is started, not when scanning ends.
      return null;
   }

   @Override
   protected final Object doInBackground(Object... params)
   {
      return startSearchThreads();
   }
}
