/*
 * Timer task that, on each run, asks the controller to check the visits that have been started.
 */
package unnamed;

import java.util.TimerTask;

import se.evvitor.sttmobile.visit.VisitController;

public final class VisitRefreshTask extends TimerTask {
   private VisitController controller;
   
   public VisitRefreshTask (VisitController controller) {
      super();
      this.controller = controller;
   }
   
   @Override
   public final void run() {
         controller.checkStartedVisits();
   }
}
