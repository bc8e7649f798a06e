/*
 * Multi-list firmware request for required data plus messages, also carrying a second team id. A
 * five-part response fills in services, cancel and missed exceptions, planned activities and
 * messages in the controller's required data. Unless the notes mode is 3, it also enables
 * notification for any unread message and schedules the message handler. It then timestamps the
 * data and persists it on a background thread, signals that the data has loaded, and chains a
 * person-info request for both team ids. A wrong size or a dropped request calls the listener's
 * onError(0, null).
 */
package unnamed;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Vector;

import se.evvitor.sttmobile.data.Service;
import se.evvitor.sttmobile.data.TesListItem;
import se.evvitor.sttmobile.data.TesMessage;
import se.evvitor.sttmobile.visit.VisitController;

public final class RequiredDataWithMessagesRequest extends FirmwareRequest {
   final VisitController controller;
   private String teamId;

   public RequiredDataWithMessagesRequest (VisitController controller, FirmwareRequestItem[] list, String teamId) {
      super(list);
      this.controller = controller;
      this.teamId = teamId;
   }
   
   @Override
   public final void onResponse(Object response) {
      Vector resultVector = VisitController.asVector(this.controller, response);
      
      // Expected elements: services, cancel exceptions, missed exceptions, planned activities, messages
      if (resultVector.size() != 5) {
         // A wrong element count rejects the whole response, so no part is applied.
         VisitController.getListener(this.controller).onError (0, null);
      }
      else {
         VisitController.getRequiredData(this.controller).user = VisitController.getAppState(this.controller).getUser();

         Vector resultServices = VisitController.asVector(this.controller, resultVector.elementAt(0));
         VisitController.getRequiredData(this.controller).serviceList = new ArrayList(resultServices.size());

         // Same conversion as RequiredDataRequest: each TesListItem becomes a Service with its id,
         // text, type, service type and subcategory.
         for (int i = 0; i < resultServices.size(); ++i) {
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

         VisitController.getRequiredData(this.controller).tesMessages =
               VisitController.asVector(this.controller, resultVector.elementAt(4));
         if (VisitController.getAppState(this.controller).settings.useNotesMode != 3) {
            Enumeration messageEnum = VisitController.getRequiredData(this.controller).tesMessages.elements();

            while (messageEnum.hasMoreElements()) {
               TesMessage message = (TesMessage) messageEnum.nextElement();
               // One unread message is enough, so the loop stops at the first one and enables
               // notification only once.
               if (!message.isRead) {
                  VisitController.getAppState(this.controller).setNotifyEnabled(true);
                  break;
               }
            }

            VisitController.getMessageHandler(this.controller).schedule(45000);
         }

         // Records the time of this load in lastMessagesRequest, the same field a new-messages
         // response updates.
         VisitController.getRequiredData(this.controller).lastMessagesRequest = AppIcon.formatDateTimeKey(AppIcon.now());
         VisitController.getRequiredData(this.controller).hasUnsavedChanges = true;
         VisitController.getRequiredData(this.controller).setWhenPutIntoQueueTime();
         (new Thread(new SaveVisitWithMessagesTask(this))).start();
         Logger.log("Received required data.");
         VisitController.onRequiredDataLoaded();

         VisitController.getAppState(this.controller);

         // The listener is not called here; the chained TeamInfoRequest reports the outcome and
         // cancels the timeout. Its value joins the controller's team id and this request's team
         // id with a comma, so ids 12 and 34 give "12,34".
         SessionManager.getDm80Client().sendMessage(new TeamInfoRequest(
         this, "PersonInfo", "TeamID", VisitController.getTeamIdOf(this.controller) + "," + this.teamId));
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
