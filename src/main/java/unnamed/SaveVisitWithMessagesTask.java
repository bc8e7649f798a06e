/*
 * Background save started by RequiredDataWithMessagesRequest. When run, it reads the required
 * data, messages included, through the owner's controller and replaces the stored copy.
 */
package unnamed;

import se.evvitor.sttmobile.visit.VisitController;

final class SaveVisitWithMessagesTask implements Runnable {
   private RequiredDataWithMessagesRequest owner;

   SaveVisitWithMessagesTask(RequiredDataWithMessagesRequest owner) {
      this.owner = owner;
   }

   @Override
   public final void run() {
      VisitController.getVisitServiceOf(this.owner.controller).clearAll();
      VisitController.getVisitServiceOf(this.owner.controller).save(VisitController.getRequiredData(this.owner.controller));
   }
}
