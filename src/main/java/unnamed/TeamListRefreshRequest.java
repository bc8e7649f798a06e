/*
 * Stores a team list reply in the session settings, marks the controller connected and clears its
 * login listener. On a drop, the flag passed at construction chooses between marking it
 * disconnected and clearing the listener, or reporting login failure 10.
 */
package unnamed;

import java.util.Vector;

final class TeamListRefreshRequest extends FirmwareRequestItem {
	private SessionManager controller;
	private boolean clearOnFailure;

	TeamListRefreshRequest(SessionManager controller, String entity, String permission, String path, boolean resetOnFailure) {
		super(entity, permission, path);
		this.controller = controller;
		this.clearOnFailure = resetOnFailure;
	}

	@Override
	public final void onResponse(Object data) {
		// connected is set before the Vector cast, so it is already true if the reply is another
		// type and the cast throws.
		controller.connected = true;
		controller.settings.teamList = (Vector)data;
		controller.clearLoginListener();
	}

	@Override
	public final void onDropped() {
		// Without clearOnFailure a drop reports login failure code 10 and leaves connected unchanged.
		if( clearOnFailure ) {
			controller.connected = false;
			controller.clearLoginListener();
		} else {
			controller.notifyLoginFailure(10, "BadSocketConnection");
		}
	}

	@Override
	public final String toString() {
		return "TeamListRequest";
	}
}
