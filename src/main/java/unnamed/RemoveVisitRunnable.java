/*
 * Removes a visit from the stored planned activities and saves the data back, rewriting storage
 * only when an entry was removed.
 */
package unnamed;

import se.evvitor.sttmobile.data.RequiredVisitData;
import se.evvitor.sttmobile.visit.Visit;
import se.evvitor.sttmobile.visit.VisitController;

public final class RemoveVisitRunnable implements Runnable {
   private VisitController controller;
   private Visit visit;
   
   public RemoveVisitRunnable (VisitController controller, Visit visit) {
      this.controller = controller;
      this.visit = visit;
   }
   
   @Override
   public final void run() {
      // Any Exception, including a NullPointerException from a null loadAll result or a null list,
      // is logged and swallowed, so it does not reach the thread running this task.
      try {
         RequiredVisitData requiredVisitData = VisitController.getVisitServiceOf(this.controller).loadAll();
         if (requiredVisitData.plannedActivities.remove (this.visit)) {
            VisitController.getVisitServiceOf(this.controller).clearAll();
            VisitController.getVisitServiceOf(this.controller).save(requiredVisitData);
         }
      }
      catch (Exception exception) {
         MessageLog.logError ("Exception", exception);
      }
   }
   
}
