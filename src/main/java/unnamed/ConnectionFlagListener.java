/*
 * Mirrors an on/off signal into SessionManager.internetConnected: enable sets it true, and disable
 * sets it false for any reason code.
 */
package unnamed;

final class ConnectionFlagListener implements FlagListener {
	private SessionManager controller;

	ConnectionFlagListener(SessionManager controller2) {
		controller = controller2;
	}

	@Override
	public final void enable() {
		controller.internetConnected = true;
	}

	@Override
	public final void disable(int why) {
		controller.internetConnected = false;
	}
}
