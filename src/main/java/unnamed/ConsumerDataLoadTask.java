/*
 * Timer task that makes sure the controller holds session data, then asks for person info when
 * that data reports it needs a refresh. When the item list is null, it installs an empty list
 * dated two days before now. The refresh check runs in the same pass either way, so a freshly
 * installed placeholder is tested at once.
 */
package unnamed;

import java.util.TimerTask;
import java.util.Vector;

import se.evvitor.sttmobile.visit.VisitController;

public final class ConsumerDataLoadTask extends TimerTask {
   private VisitController controller;
   private ErrorCallback callback;

   public ConsumerDataLoadTask(VisitController controller, ErrorCallback callback) {
      super();
      this.controller = controller;
      this.callback = callback;
   }

   @Override
   public final void run() {
      if(VisitController.getSessionData(this.controller).items == null) {
         VisitController visitController = this.controller;
         VisitController.getTeamIdOf(this.controller);
         Logger.log("Loading ConsumerData...");
         Logger.log("Didn\'t find PersonInfoData.");
         ConsumerData consumerData = new ConsumerData();
         consumerData.items = new Vector();
         // Back-dating lastUpdated by two days gives the placeholder a time already in the past
         // rather than the current one.
         consumerData.lastUpdated = AppIcon.addDays(AppIcon.now(), -2);
         VisitController.setSessionData(visitController, consumerData);
      }

      if(VisitController.getSessionData(this.controller).needsRefresh()) {
         // The request uses the controller's teamId field and the callback given at construction.
         this.controller.requestPersonInfo(this.controller.teamId, this.callback);
      }
   }
}
