/*
 * Primary-server login that reacts to the server's ConnectionConfig reply. A valid reply applies
 * its timeouts, resets the primary retry count, passes the config to SessionManager and copies the
 * user into UserSession. For a non-silent login whose serverAddress is not "Accepted", it clears
 * both login flags, restarts the connections, marks a logout as in progress and opens
 * LoginActivity with SHOW_INVALID_SESSION. Any other reply, and a drop, disconnect the primary
 * unless a logout is in progress, then report failure 10 or move on to the secondary server.
 */
package unnamed;

import android.content.Intent;

import se.evvitor.sttmobile.activity.LoginActivity;

final class PrimaryLoginRequest extends LoginRequest {
	private SessionManager controller;
	private boolean silent;

	PrimaryLoginRequest(SessionManager controller, String address, String maxCacheSize, String password, String phone, PhoneSettings deviceInfo, boolean silentLogin) {
		super(address, maxCacheSize, password, phone, deviceInfo);
		this.controller = controller;
		this.silent = silentLogin;
	}

	@Override
	public final void onResponse(Object data) {
		if (data instanceof ConnectionConfig) {
			ConnectionConfig config = (ConnectionConfig)data;
			setTimeouts(config.batteryThreshold, config.retryCount, config.maxAttempts);
			SessionManager.dm80Client.primaryRetries = 0;
			controller.handleLoginResponse((ConnectionConfig)data);

			UserSession.getInstance().user = controller.settings.user;
			
			if (!silent) {
				if (!config.serverAddress.equals("Accepted")) {
					SessionManager.setLoginFlags(false, false);
					controller.setLoginState(SessionManager.primaryLoggedIn, SessionManager.secondaryLoggedIn);
					SessionManager.dm80Client.startConnections();
					SessionManager.loggedInKeep = false;
					// With loggingOut set, a later onDropped for this request does nothing.
					controller.loggingOut = true;
					
					Intent i = new Intent(controller.context, LoginActivity.class);
					// FLAG_ACTIVITY_NEW_TASK lets startActivity work when the context is not an
					// Activity.
					i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					i.putExtra("SHOW_INVALID_SESSION", true);
					controller.context.startActivity(i);
				}
			}
		}
		else {
			MessageLog.log("Failed to login. Unknown response.");
			// Any reply that is not a ConnectionConfig takes the drop path.
			onDropped();
		}
	}

	@Override
	public final void onDropped() {
		if (!controller.loggingOut) {
			
			
			SessionManager.dm80Client.primaryConnection.disconnect();
			
			// A null or blank secondary address ends here with code 10. Otherwise the secondary
			// login is started only if the secondary is not already enabled.
			if (SessionManager.dm80Client.getSecondaryAddress() == null || SessionManager.dm80Client.getSecondaryAddress().trim().length() <= 0) {
				controller.notifyLoginFailure(10, "BadSocketConnection");
				return;
			}
			
			if (!SessionManager.dm80Client.isSecondaryEnabled()) {
				MessageLog.log("login to secondary dm80.....");
				controller.loginToSecondaryServer();
			}
		}
	}

	@Override
	public final String toString() {
		return "PrimaryLoginRequest";
	}
}
