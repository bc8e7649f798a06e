/*
 * Request item for required data that only reports the outcome. An empty answer leads to the
 * listener's onFailure and a drop to onError(0, null), and both cancel the controller's timeout.
 * Unlike RequiredDataResetRequest, it leaves stale firmware state alone.
 */
package unnamed;

import se.evvitor.sttmobile.visit.VisitController;

public final class RequiredDataSimpleRequest extends FirmwareRequestItem {
   private VisitController controller;

   public RequiredDataSimpleRequest(VisitController controller, String table, String column, String value) {
      super(table, column, value);
      this.controller = controller;
   }

   @Override
   public final void onNoData() {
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
