/*
 * Handles a logout sent on a connection, clearing the sender's queue in DualConnectionManager
 * after either outcome. Once sent, it ends the logout, schedules a new login on the sender and
 * clears the session. A drop during a logout resets the flag, disconnects the sender and clears
 * the session, with no primary-login check.
 */
package unnamed;

final class LogoutSecondaryRequest extends SessionRequest {
	private SessionManager controller;

	LogoutSecondaryRequest(SessionManager controller) {
		super();
		this.controller = controller;
	}

	@Override
	public final void onSent() {
		DualConnectionManager.clearQueue(getSender());
		controller.loggingOut = false;
		MessageLog.log("Logged out from: " + getSender().serverAddress);
		controller.scheduleLogin(getSender());
		controller.clearSession();
		MessageLog.log("logoutSecondary klar");
	}

	@Override
	public final void onDropped() {
		DualConnectionManager.clearQueue(getSender());
		
		if (controller.loggingOut) {
			controller.loggingOut = false;
			MessageLog.log("Failed to log out properly from: " + getSender().serverAddress);
			getSender().disconnect();
			controller.clearSession();
		}
	}

	@Override
	public final String toString() {
		return "LogoutPost";
	}
}
