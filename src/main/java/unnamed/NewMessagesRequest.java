/*
 * Firmware request item that fetches messages newer than a given point and feeds them into the
 * controller. On a response it records the time of this request. When messages arrived, it enables
 * notification, prepends them to the stored messages and refreshes the data. Both the response and
 * the dropped case schedule the message handler again with the same 900000 value, so polling
 * continues after a failure.
 */
package unnamed;

import java.util.Vector;

import se.evvitor.sttmobile.visit.VisitController;

public final class NewMessagesRequest extends FirmwareRequestItem {
    private VisitController controller;
    private NewMessagesListener callback;

    public NewMessagesRequest(VisitController controller, String table, String column, String value, String lastWhen, NewMessagesListener callback) {
        super(table, column, value, lastWhen);

        this.controller = controller;
        this.callback = callback;
    }

    @Override
    public final void onResponse(Object response) {
        // The timestamp is written before the response is parsed, so it advances even when no new
        // messages come back.
        VisitController.getRequiredData(controller).lastMessagesRequest = AppIcon.formatDateTimeKey(AppIcon.now());
        Vector newMessages = VisitController.asVector(controller, response);

        if(!newMessages.isEmpty()) {
            VisitController.getAppState(this.controller).setNotifyEnabled(true);
            VisitController.prependTesMessages(controller, newMessages);
            this.controller.refreshData();
        }

        // The callback is told about the refresh whether or not anything new arrived.
        this.callback.onRefreshed();
        VisitController.getMessageHandler(this.controller).schedule(900000);
    }

    @Override
    public final void onDropped() {
        VisitController.getMessageHandler(this.controller).schedule(900000);
    }

    @Override
    public final String toString() {
        return "NewMessagesListRequest";
    }
}
