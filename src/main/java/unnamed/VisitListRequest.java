/*
 * Request keyed by a post code. Its response is converted to a Vector of teams and handed to the
 * listener, while a dropped request calls the listener's onFailure instead.
 */
package unnamed;

import java.util.Vector;

import se.evvitor.sttmobile.visit.VisitController;

public final class VisitListRequest extends CustomerNotesRequest {
    private VisitController controller;
    private TeamListListener callback;

    public VisitListRequest(VisitController controller, String postCode, TeamListListener callback) {
        super(postCode);
        this.controller = controller;
        this.callback = callback;
    }

    @Override
    public final void onResponse(Object response) {
        Vector teams = VisitController.asVector(controller, response);
        this.callback.onTeamsLoaded(teams);
    }

    @Override
    public final void onDropped() {
        this.callback.onFailure();
    }
}
