/*
 * Keeps every scanned device whose uppercased address starts with one of the scanner's prefixes as
 * a LockInfo, once per address, and hands the list to the task's callback when the scan completes.
 */
package unnamed;

import android.os.Looper;

import java.util.Iterator;
import java.util.Vector;

import se.evvitor.sttmobile.data.LockInfo;

// Collects locks seen during a classic Bluetooth scan and reports them to the caller.
final class ClassicScanCallback implements ResponseListener {
   private ClassicScanTask task;
   private Vector foundLocks;

   ClassicScanCallback(ClassicScanTask task) {
      this.task = task;
      this.foundLocks = new Vector();
   }

   @Override
   public void onResult(DeviceInfo result) {
      String address = result.address.toUpperCase();
      // The result's type value becomes the rssi passed into the new LockInfo.
      int rssi = result.type;
      if(!address.startsWith(this.task.scanner.primaryOuiPrefix) && !address.startsWith(this.task.scanner.secondaryOuiPrefix)) {
         MessageLog.log("Found another device: " + address);
      } else {
         MessageLog.log("Found lock: " + address);
         // Only the address and that value come from the scan; the other fields get fixed empty,
         // zero or -1 values.
         LockInfo info = new LockInfo(address, "", 0, 0L, "", rssi, "", -1);
         boolean duplicate = false;
         // A linear search, so a lock seen twice keeps its first entry and first value; a repeat
         // sighting adds nothing.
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
      // Quitting the scan thread's looper lets its run method return.
      this.task.looper.quit();
   }

   @Override
   public void onProgress(int code) {
      // A failure report: the caller gets onSearchCompleted instead of the list, and the loop is
      // ended.
      DebugLog.log("Search failed: " + code);
      this.task.callback.onSearchCompleted();
      this.task.looper.quit();
   }

   @Override
   public void onError(String reason) {
      // Logged only; the scan is not ended here.
      DebugLog.log(reason);
   }
}
