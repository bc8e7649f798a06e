/*
 * Runnable that disconnects the ConnectionManager given at construction and then logs that the
 * disconnect finished.
 */
package unnamed;

final class DisconnectRunnable implements Runnable {
	private SessionManager controller;
	private ConnectionManager connection;

	DisconnectRunnable(SessionManager controller2, ConnectionManager connection) {
		this.connection = connection;
	}

	@Override
	public final void run() {
		this.connection.disconnect();
		MessageLog.log("disconnect klar");
	}
}
