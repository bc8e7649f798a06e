/*
 * Handles a logout on the secondary connection. Once sent, it clears the sender's queue, ends the
 * logout, clears the secondary login flag while keeping the primary one, updates the login state
 * and schedules a new login on the sender. A drop during a logout clears the queue and flags the
 * same way, but disconnects the sender instead.
 */
package unnamed;

final class SecondaryLogoutPost extends SessionRequest {
	private SessionManager controller;

	SecondaryLogoutPost(SessionManager controller) {
		super();
		this.controller = controller;
	}

	@Override
	public final void onSent() {
		DualConnectionManager.clearQueue(getSender());
		MessageLog.log("Logged out Secondary from: " + getSender().serverAddress);
		controller.loggingOut = false;
		SessionManager.setLoginFlags(SessionManager.primaryLoggedIn, false);
		controller.setLoginState(false, controller.secondaryLoggedIn);
		controller.scheduleLogin(getSender());
	}

	@Override
	public final void onDropped() {
		if (controller.loggingOut) {
			DualConnectionManager.clearQueue(getSender());
			
			MessageLog.log("Failed to log out properly from: " + getSender().serverAddress);
			SessionManager.setLoginFlags(SessionManager.primaryLoggedIn, false);
			controller.setLoginState(false, controller.secondaryLoggedIn);
			getSender().disconnect();
		}
	}

	@Override
	public final String toString() {
		return "LogoutPost";
	}
}
