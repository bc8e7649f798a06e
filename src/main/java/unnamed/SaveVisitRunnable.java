/*
 * Runnable that replaces the persisted visit data with the controller's current required data,
 * clearing storage before saving.
 */
package unnamed;

import se.evvitor.sttmobile.visit.VisitController;

public final class SaveVisitRunnable implements Runnable {
   private VisitController controller;

   public SaveVisitRunnable(VisitController controller) {
      this.controller = controller;
   }

   @Override
   public final void run() {
      VisitController.getVisitServiceOf(this.controller).clearAll();
      VisitController.getVisitServiceOf(this.controller).save(VisitController.getRequiredData(this.controller));
   }
}
