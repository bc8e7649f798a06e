/*
 * Keeps every LE-scanned device whose uppercased address starts with one of the scanner's prefixes
 * as a LockInfo, once per address, and hands the list to the task's callback on completion;
 * completion or failure quits the calling thread's looper.
 */
package unnamed;

import android.os.Looper;

import java.util.Iterator;
import java.util.Vector;

import se.evvitor.sttmobile.data.LockInfo;

// Collects locks seen during an LE scan and reports them to the caller.
final class LeScanCallback implements ResponseListener {
   private LeScanTask task;
   private Vector foundLocks;

   LeScanCallback(LeScanTask task) {
      this.task = task;
      this.foundLocks = new Vector();
   }

   @Override
   public void onResult(DeviceInfo result) {
      String address = result.address.toUpperCase();
      // The result's type value goes into the LockInfo's rssi position.
      int type = result.type;
      if(!address.startsWith(this.task.scanner.primaryOuiPrefix) && !address.startsWith(this.task.scanner.secondaryOuiPrefix)) {
         MessageLog.log("Found another device: " + address);
      } else {
         MessageLog.log("Found lock: " + address);
         // Only the address and type come from the scan; the other fields get fixed empty, zero or
         // -1 values.
         LockInfo info = new LockInfo(address, "", 0, 0L, "", type, "", -1);
         boolean duplicate = false;
         // A linear check by address, so repeated sightings keep the first entry.
         Iterator iterator = this.foundLocks.iterator();

         while(iterator.hasNext()) {
            LockInfo existing = (LockInfo)iterator.next();
            if(existing.address.equals(info.address)) {
               duplicate = true;
               break;
            }
         }

         if(!duplicate) {
            this.foundLocks.add(info);
         }
      }

   }

   @Override
   public void onComplete() {
      DebugLog.log("OnSearchCompleted()");
      this.task.callback.onLocksFound(this.foundLocks);
      // Quits the looper of the calling thread, which is the scan thread's loop only when the scan
      // reports on that thread.
      Looper.myLooper().quit();
   }

   @Override
   public void onProgress(int code) {
      DebugLog.log("Search failed: " + code);
      this.task.callback.onSearchCompleted();
      Looper.myLooper().quit();
   }

   @Override
   public void onError(String reason) {
      // Logged only; the scan is not ended here.
      DebugLog.log(reason);
   }
}
