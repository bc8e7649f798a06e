/*
 * Secondary login that only inspects the reply. With serverAddress "Accepted" it applies the
 * returned timeouts and resets the secondary retry count; any other result is logged. A drop
 * disconnects the secondary and reports failure 10, BadSocketConnection.
 */
package unnamed;

final class SecondaryLoginAcceptRequest extends LoginRequest {
private SessionManager controller;

SecondaryLoginAcceptRequest(SessionManager controller, String address, String maxCacheSize, String password, String phone,
		PhoneSettings deviceInfo) {
	super(address, maxCacheSize, password, phone, deviceInfo);
	this.controller = controller;
}

@Override
public final void onResponse(Object data) {
	if (data instanceof ConnectionConfig) {
		ConnectionConfig config = (ConnectionConfig)data;
		// The config is not passed to SessionManager here, unlike in SecondaryDm80LoginRequest.
		if ("Accepted".equals(config.serverAddress)) {
			setTimeouts(config.batteryThreshold, config.retryCount, config.maxAttempts);
			MessageLog.log("Logged in on secondary");
			SessionManager.dm80Client.secondaryRetries = 0;
		}
		else {
			MessageLog.log("Failed to log in on secondary: " + ((ConnectionConfig)data).serverAddress);
			}
		}
	else {
		MessageLog.log("Failed to log in on secondary: " + data);
	}
}

@Override
public final void onDropped() {
	
	SessionManager.dm80Client.secondaryConnection.disconnect();
	MessageLog.log("TimeOut on Secondary DM80");
	controller.notifyLoginFailure(10, "BadSocketConnection");
	
}

@Override
public final String toString() {
	return "SecondaryLoginRequest";
}
}
