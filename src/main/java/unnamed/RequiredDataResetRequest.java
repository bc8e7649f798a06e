/*
 * Request item for required data where an empty answer counts as completion. onNoData removes
 * stale firmware state and then calls the listener's onFailure, while a drop calls onError(0,
 * null). Both paths log and cancel the controller's timeout.
 */
package unnamed;

import se.evvitor.sttmobile.visit.VisitController;

public final class RequiredDataResetRequest extends FirmwareRequestItem {
   private VisitController controller;

   public RequiredDataResetRequest(VisitController controller, String table, String column, String value) {
      super(table, column, value);
      this.controller = controller;
   }

   @Override
   public final void onNoData() {
      VisitController.removeStaleFirmwareStatic(this.controller);
      Logger.log("requestRequiredData>>onResponse");
      VisitController.getListener(this.controller).onFailure();
      this.controller.cancelTimeout();
   }

   @Override
   public final void onDropped() {
      Logger.log("requestRequiredData>>onFailure");
      VisitController.getListener(this.controller).onError(0, null);
      this.controller.cancelTimeout();
   }

   @Override
   public final String toString() {
      return "RequiredDataMultiListRequest";
   }
}
