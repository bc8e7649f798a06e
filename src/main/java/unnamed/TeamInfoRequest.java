/*
 * Person-info request chained at the end of RequiredDataWithMessagesRequest, and the step that
 * finishes that load. An empty answer removes stale firmware state and calls the listener's
 * onFailure, while a drop calls onError(0, null). Both paths cancel the controller's timeout,
 * which it reaches through its owner.
 */
package unnamed;

import se.evvitor.sttmobile.visit.VisitController;

final class TeamInfoRequest extends FirmwareRequestItem {
   private RequiredDataWithMessagesRequest owner;

   TeamInfoRequest(RequiredDataWithMessagesRequest owner, String table, String column, String value) {
      super(table, column, value);
      this.owner = owner;
   }

   @Override
   public final void onNoData() {
      Logger.log("requestRequiredData>>onResponse");
      VisitController.removeStaleFirmwareStatic(this.owner.controller);
      VisitController.getListener(this.owner.controller).onFailure();
      this.owner.controller.cancelTimeout();
   }

   @Override
   public final void onDropped() {
      Logger.log("requestRequiredData>>onFailure");
      VisitController.getListener(this.owner.controller).onError(0, null);
      this.owner.controller.cancelTimeout();
   }

   @Override
   public final String toString() {
      return "RequiredDataMultiListRequest";
   }
}
