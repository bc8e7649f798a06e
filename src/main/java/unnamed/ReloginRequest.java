/*
 * Auth request that asks SessionManager for a secondary login with the stored CredentialPair,
 * whether it is acknowledged or dropped.
 */
package unnamed;

final class ReloginRequest extends AuthRequest {
	private SessionManager controller;
	private CredentialPair request;

	ReloginRequest(SessionManager controller, String address, CredentialPair request) {
		super(address);
		this.controller = controller;
		this.request = request;
	}

	@Override
	public final void onAck() {
		controller.requestSecondaryLogin(request);
	}

	@Override
	public final void onDropped() {
		controller.requestSecondaryLogin(request);
	}
}
