/*
 * Background save for RequiredDataRequest: clears the visit storage, then saves the required data
 * that the owner's controller holds when the task runs.
 */
package unnamed;

import se.evvitor.sttmobile.visit.VisitController;

final class SaveVisitTask implements Runnable {
   private RequiredDataRequest owner;

   SaveVisitTask(RequiredDataRequest owner) {
      this.owner = owner;
   }

   @Override
   public final void run() {
      VisitController.getVisitServiceOf(this.owner.controller).clearAll();
      VisitController.getVisitServiceOf(this.owner.controller).save(VisitController.getRequiredData(this.owner.controller));
   }
}
