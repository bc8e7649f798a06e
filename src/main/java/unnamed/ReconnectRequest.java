/*
 * Auth request that goes on to request a login with the stored CredentialPair, whether it is
 * acknowledged or dropped.
 */
package unnamed;

final class ReconnectRequest extends AuthRequest {
	private SessionManager controller;
	private CredentialPair request;
	
	ReconnectRequest(SessionManager controller, String address, CredentialPair request) {
		super(address);
		this.controller = controller;
		this.request = request;
	}

	@Override
	public final void onAck() {
		controller.requestLogin(request);
	}

	@Override
	public final void onDropped() {
		controller.requestLogin(request);
	}
}
