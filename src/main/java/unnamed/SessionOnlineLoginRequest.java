package unnamed;

final class SessionOnlineLoginRequest extends OnlineLoginRequest {

	private SessionManager controller;

	SessionOnlineLoginRequest(SessionManager controller, String entity, String keys1, String keys2) {
		super(entity, keys1, keys2);
		this.controller = controller;
	}
	
	@Override
	public final void onResponse(Object data) {
		// Only a SettingsData reply is handled. Anything else is just logged.
		if (data instanceof SettingsData) {
			SettingsData config = (SettingsData)data;
			controller.handleOnlineResponse(config);
		} else {
			MessageLog.log("Failed to login on Online Server.");
		}
	}

	
	/**
	 * Drops are ignored, so no state changes when the request fails.
	 */
	@Override
	public final void onDropped() {

	}

	
	@Override
	public final String toString() {
		return "OnlineLoginRequest";
	}
}
