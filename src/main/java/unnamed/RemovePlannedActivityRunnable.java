/*
 * Loads the stored visit data, drops one activity from its planned activities and writes the whole
 * data set back.
 */
package unnamed;

import se.evvitor.sttmobile.data.PersonnelActivity;
import se.evvitor.sttmobile.data.RequiredVisitData;
import se.evvitor.sttmobile.visit.VisitController;

/**
 * Runnable that removes a PersonnelActivity from the stored planned activities.
 *
 */
public final class RemovePlannedActivityRunnable implements Runnable {
   private VisitController controller;
   private PersonnelActivity activity;

   public RemovePlannedActivityRunnable(VisitController controller, PersonnelActivity activity) {
      this.controller = controller;
      this.activity = activity;
   }

   @Override
   public final void run() {
      RequiredVisitData requiredVisitData = VisitController.getVisitServiceOf(this.controller).loadAll();
      // Nothing happens when loadAll returns null, the stored list is null or no activity was
      // given.
      if(requiredVisitData != null && requiredVisitData.plannedActivities != null && this.activity != null) {
         // List.remove matches by equals; storage is cleared and rewritten only when an entry was
         // removed, so an absent activity causes no write.
         if(requiredVisitData.plannedActivities.remove(this.activity)) {
            VisitController.getVisitServiceOf(this.controller).clearAll();
            VisitController.getVisitServiceOf(this.controller).save(requiredVisitData);
         }
      }
   }
}
