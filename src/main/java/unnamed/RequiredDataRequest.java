/*
 * Multi-list firmware request that turns a four-part response into the controller's required visit
 * data. The parts are applied in fixed order: services converted from list items, cancel
 * exceptions, missed exceptions, then planned activities. The data is then flagged as unsaved,
 * timestamped and persisted on a background thread. After that the controller is told the data has
 * loaded and the listener's onFailure is called. Any other size, or a dropped request, goes to the
 * listener's onError(0, null) and leaves the required data untouched.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Vector;

import se.evvitor.sttmobile.data.Service;
import se.evvitor.sttmobile.data.TesListItem;
import se.evvitor.sttmobile.visit.VisitController;

public final class RequiredDataRequest extends FirmwareRequest {
   final VisitController controller;
   
   public RequiredDataRequest (VisitController controller, FirmwareRequestItem[] list) {
      super(list);
      this.controller = controller;
   }

   @Override
   public final void onResponse(Object response) {
      Vector resultVector = VisitController.asVector(this.controller, response);
      // Expected elements: services, cancel exceptions, missed exceptions, planned activities
      if(resultVector.size() != 4) {
         // A wrong element count rejects the whole response, so no part is applied.
         VisitController.getListener(this.controller).onError(0, null);
      }
      else {
         VisitController.getRequiredData(this.controller).user = VisitController.getAppState(this.controller).getUser();

         Vector resultServices = VisitController.asVector(this.controller, resultVector.elementAt(0));
         VisitController.getRequiredData(this.controller).serviceList = new ArrayList(resultServices.size());

         // Each TesListItem is copied field by field into a new Service; an element of another
         // type makes the cast throw ClassCastException.
         for(int i = 0; i < resultServices.size(); ++i) {
            Service service = new Service();
            TesListItem tesListItem = (TesListItem)  resultServices.get(i);
            service.id = tesListItem.itemId;
            service.name = tesListItem.itemText;
            service.type = tesListItem.type;
            service.serviceType = tesListItem.serviceType;
            service.subCategory = tesListItem.subCategory;
            VisitController.getRequiredData(this.controller).serviceList.add(service);
         }

         VisitController.getRequiredData(this.controller).visitExceptionCancel =
               VisitController.asVector(this.controller, resultVector.elementAt(1));

         VisitController.getRequiredData(this.controller).visitExceptionMissed =
               VisitController.asVector(this.controller, resultVector.elementAt(2));

         VisitController.getRequiredData(this.controller).plannedActivities =
               VisitController.asVector(this.controller, resultVector.elementAt(3));
         // The unsaved flag and queue time are set before the save thread starts, so Thread.start
         // makes them visible to the snapshot it saves.
         VisitController.getRequiredData(this.controller).hasUnsavedChanges = true;
         VisitController.getRequiredData(this.controller).setWhenPutIntoQueueTime();
         (new Thread(new SaveVisitTask(this))).start();
         Logger.log("Received required data.");
         VisitController.onRequiredDataLoaded();
         VisitController.getListener(this.controller).onFailure();
      }
   }

   @Override
   public final void onDropped() {
      VisitController.getListener(this.controller).onError(0, null);
   }
   
   @Override
   public final String toString () {
      return "RequiredDataMultiListRequest";
   }
}
