/*
 * Auth request that, acknowledged or dropped, clears SessionManager.userSwitched and then logs in
 * with the stored user name, credentials and force flag.
 */
package unnamed;

final class SessionRestoreRequest extends AuthRequest {
	private SessionManager controller;
	private String user;
	private CredentialPair request;
	private boolean force;

	SessionRestoreRequest(SessionManager controller, String address, String username, CredentialPair request, boolean forceLogin) {
		super(address);
		this.controller = controller;
		this.user = username;
		this.request = request;
		this.force = forceLogin;
	}

	@Override
	public final void onAck() {
		// userSwitched is cleared first, so the login call already sees it false.
		controller.userSwitched = false;
		controller.loginWithCredentials(user, request, force);
	}

	@Override
	public final void onDropped() {
		controller.userSwitched = false;
		controller.loginWithCredentials(user, request, force);
	}
}
