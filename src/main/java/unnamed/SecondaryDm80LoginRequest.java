/*
 * Secondary-server login. A ConnectionConfig reply resets the secondary retry count and goes to
 * SessionManager.handleSecondaryLoginResponse; any other reply is only logged. A drop disconnects
 * the secondary. Then, if the primary is not logged in but the secondary flag is set, it maps the
 * stored fallback response's serverAddress to a login failure code.
 */
package unnamed;

final class SecondaryDm80LoginRequest extends LoginRequest {
	private SessionManager controller;

	SecondaryDm80LoginRequest(SessionManager controller, String address, String maxCacheSize, String password, String phone,
			PhoneSettings deviceInfo) {
		super(address, maxCacheSize, password, phone, deviceInfo);
		this.controller = controller;
	}

	@Override
	public final void onResponse(Object data) {
		if (data instanceof ConnectionConfig) {
			ConnectionConfig config = (ConnectionConfig)data;
			SessionManager.dm80Client.secondaryRetries = 0;
			controller.handleSecondaryLoginResponse(config);
		}
		else {
			MessageLog.log("Failed to log in on secondary: " + data);
		}
	}

	@Override
	public final void onDropped() {
		MessageLog.log("failed to log in on secondary dm80");
		
		SessionManager.dm80Client.secondaryConnection.disconnect();
		
		// Example: a fallback serverAddress of "BadPhoneNumber" reports code 4. A value not listed
		// here, or a null fallback response, reports nothing.
		if (!SessionManager.primaryLoggedIn && SessionManager.secondaryLoggedIn) {
			if (controller.fallbackLoginResponse != null) {
				// With the constant on the left, a null serverAddress simply fails every match.
				if ("BadCredentials".equals(controller.fallbackLoginResponse.serverAddress)) {
					MessageLog.log("Bad credentials secondary");
					controller.notifyLoginFailure(3, "");
				}
				else if ("BadPhoneNumber".equals(controller.fallbackLoginResponse.serverAddress)) {
					MessageLog.log("Bad phone number");
					controller.notifyLoginFailure(4, "");
				}
				else if ("BadProtocolVersion".equals(controller.fallbackLoginResponse.serverAddress)) {
					MessageLog.log("BadProtocolVersion");
					controller.notifyLoginFailure(0, "");
				}
				else if ("NoPermissions".equals(controller.fallbackLoginResponse.serverAddress)) {
					MessageLog.log("No Permissions");
					controller.notifyLoginFailure(14, "");
				}
			}
		}
	}

	@Override
	public final String toString() {
		return "SecondaryLoginRequest";
	}
}
