/*
 * Handles the result of a logout request on a connection. Once sent, it clears the logging-out
 * flag, schedules a new login on the same sender and clears the session. A drop acts only while
 * the primary is logged in and a logout is still in progress; it then disconnects the sender.
 */
package unnamed;

final class LogoutPost extends SessionRequest {
	private SessionManager controller;

	LogoutPost(SessionManager controller) {
		super();
		this.controller = controller;
	}

	@Override
	public final void onSent() {
		MessageLog.log("Logged out from: " + getSender().serverAddress);
		controller.loggingOut = false;
		controller.scheduleLogin(getSender());
		controller.clearSession();
	}

	@Override
	public final void onDropped() {
		if (SessionManager.primaryLoggedIn && controller.loggingOut) {
			controller.loggingOut = false;
			MessageLog.log("Failed to log out properly from: " + getSender().serverAddress);
			getSender().disconnect();
		}
	}

	@Override
	public final String toString() {
		return "LogoutPost";
	}
}
