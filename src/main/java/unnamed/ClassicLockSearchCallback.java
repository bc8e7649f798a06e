/*
 * Receives each device that the classic Bluetooth scan reports, keeps only addresses that start
 * with one of the scanner's two prefixes, and resolves each such lock to visits. It looks the lock
 * up in the local lock store first, then falls back to the session's planned visits; either way it
 * asks the visit storage for that consumer's visits. Results fill only while they are empty, so
 * they hold the visits of the first lock that resolved to a consumer. onComplete passes them to
 * the task's callback, and both onComplete and onProgress quit the task's looper.
 */
package unnamed;

import android.os.Looper;

import java.util.Iterator;
import java.util.Vector;

import se.evvitor.sttmobile.data.LockInfo;
import se.evvitor.sttmobile.data.PersonnelActivity;
import se.evvitor.sttmobile.data.ServiceConsumer;
import se.evvitor.sttmobile.visit.Visit;

// Matches locks seen during a classic Bluetooth scan to a consumer's visits and reports them to the caller.
final class ClassicLockSearchCallback implements ResponseListener {
   /**
    * Supplies the context, session, scanner prefixes, result callback and looper that this
    * listener uses.
    */
   private ClassicLockSearchTask task;
   private VisitInfoStorage lockLookup;
   private Vector results;

   ClassicLockSearchCallback(ClassicLockSearchTask task, VisitInfoStorage lookup) {
      this.task = task;
      this.lockLookup = lookup;
      this.results = new Vector();
   }

   @Override
   public void onResult(DeviceInfo result) {
      // Uppercased so the prefix tests and the later address comparisons see one letter case; a
      // stored lock address in lower case will not match.
      String address = result.address.toUpperCase();
      if(!address.startsWith(this.task.scanner.primaryOuiPrefix) && !address.startsWith(this.task.scanner.secondaryOuiPrefix)) {
         MessageLog.log("Found another device: " + address);
      } else {
         MessageLog.log("Found lock: " + address);
         LockInfo dbLock = null;

         try {
            MessageLog.log("Trying to find lock in db");
            LockInfoStore store = new LockInfoStore(this.task.context);
            // Any failure here leaves dbLock null, so the planned-visit fallback below runs
            // instead.
            dbLock = LockInfoStore.readFirstLockInfo(store.queryLockInfoByAddress(address));
         } catch (Exception ex) {
            MessageLog.log("Error while trying to retrieve lock: " + ex.getMessage());
            MessageLog.log("Stacktrace: " + ex.getStackTrace());
         }

         if(dbLock == null) {
            MessageLog.log("No lock found in db");

            try {
               Vector activities = this.task.session.visitController.getPlannedActivities();
               if(activities != null && activities.size() > 0) {
                  Iterator iterator = activities.iterator();

                  search:
                  while(iterator.hasNext()) {
                     PersonnelActivity activity = (PersonnelActivity)iterator.next();
                     if(activity instanceof Visit) {
                        Visit visit = (Visit)activity;
                        if(visit.consumer != null && visit.consumer.locks != null) {
                           int lockCount = visit.consumer.locks.size();
                           if(visit.consumer.locks.size() > 0) {
                              for(int i = 0; i < lockCount; ++i) {
                                 if(((LockInfo)visit.consumer.locks.get(i)).address.equals(address)) {
                                    // The first matched lock fills results with the consumer's
                                    // stored visits; if there are none, the planned visit itself
                                    // is added, so results never stay empty after a match.
                                    if(this.results.isEmpty()) {
                                       this.results.addAll(this.lockLookup.getVisitsForConsumer(visit.consumer));
                                    }

                                    if(this.results.isEmpty()) {
                                       this.results.addElement(visit);
                                       MessageLog.log("Adding visit with consumer");
                                    }
                                    // Leaves both loops once one matching lock is found.
                                    break search;
                                 }
                              }
                           }
                        }
                     }
                  }
               }

               // The fallback ends here whether or not a visit matched; the consumer lookup below
               // needs a stored lock.
               return;
            } catch (Exception ex) {
               return;
            }
         }

         ServiceConsumer consumer = null;

         try {
            // A failure is logged and leaves consumer null, which ends this result with the
            // no-consumer message.
            consumer = dbLock.getPerson(this.task.context);
         } catch (Exception ex) {
            MessageLog.log("Error while trying to retrieve Consumer for Lock: " + ex.getMessage());
            MessageLog.log("Stacktrace: " + ex.getStackTrace());
         }

         if(consumer != null) {
            consumer.addLock(dbLock);
            Visit vis = new Visit();
            vis.consumer = consumer;
            if(this.results.isEmpty()) {
               this.results.addAll(this.lockLookup.getVisitsForConsumer(consumer));
            }

            if(this.results.isEmpty()) {
               this.results.addElement(vis);
               MessageLog.log("Adding visit with consumer");
            }

            return;
         }

         MessageLog.log("No consumer for this lock found");
      }

   }

   @Override
   public void onComplete() {
      DebugLog.log("OnSearchCompleted()");
      this.task.callback.onLocksFound(this.results);
      this.task.looper.quit();
   }

   @Override
   public void onProgress(int code) {
      // Treats this report as a failed search: the caller gets onSearchCompleted and no results.
      DebugLog.log("Search failed: " + code);
      this.task.callback.onSearchCompleted();
      this.task.looper.quit();
   }

   @Override
   public void onError(String reason) {
      // Only logs; the search keeps going until onComplete or onProgress arrives.
      DebugLog.log(reason);
   }
}
