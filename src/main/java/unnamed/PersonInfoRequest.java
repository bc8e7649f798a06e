/*
 * Request item whose response becomes the controller's session person-info list, stamped with the
 * current time and marked loaded. On a response the callback's onFailure is invoked, and on a drop
 * its onError(0, null). Both paths cancel the controller's timeout, and each skips the callback
 * when it is null.
 */
package unnamed;

import se.evvitor.sttmobile.visit.VisitController;

public final class PersonInfoRequest extends FirmwareRequestItem {
   private VisitController controller;
   private ErrorCallback callback;

   public PersonInfoRequest(VisitController controller, String table, String column, String value, ErrorCallback callback) {
      super(table, column, value);
      this.controller = controller;
      this.callback = callback;
   }

   @Override
   public final void onResponse(Object response) {
      VisitController.getSessionData(controller).items = VisitController.asVector(controller, response);
      VisitController.getSessionData(controller).lastUpdated = AppIcon.now();
      VisitController.getSessionData(controller).loaded = true;
      if(this.callback != null) {
         this.callback.onFailure();
      }

      controller.cancelTimeout();
      Logger.log("Received person info.");
   }

   @Override
   public final void onDropped() {
      if(this.callback != null) {
         this.callback.onError(0, null);
      }

      controller.cancelTimeout();
   }

   @Override
   public final String toString() {
      return "PersonInfoListRequest";
   }
}
