package unnamed;

import java.util.Vector;

/**
 * Stores a team list reply in the session settings, marks the controller connected and clears its
 * login listener. On a drop, the flag passed at construction chooses between marking it
 * disconnected and clearing the listener, or reporting login failure 10.
 */
final class TeamListRequest extends FirmwareRequestItem {
	private SessionManager controller;
	private boolean clearOnFailure;

	TeamListRequest(SessionManager controller, String entity, String permission, String path, boolean resetOnFailure) {
		super(entity, permission, path);
		this.controller = controller;
		this.clearOnFailure = resetOnFailure;
	}

	@Override
	public final void onResponse(Object data) {
		// The unchecked Vector cast comes first, so a reply of another type throws before
		// connected is set.
		controller.settings.teamList = ((Vector)data);
		controller.connected = true;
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
