/*
 * Process-wide holder for the logged-in user and user name, created lazily and without locking.
 */
package unnamed;

import se.evvitor.sttmobile.data.User;

public final class UserSession {

	private static UserSession instance = null;
	public User user;
	public String userName;

	protected UserSession() {
		// Exists only to defeat instantiation.
	}

	public static UserSession getInstance() {
		if (instance == null) {
			instance = new UserSession();
		}
		return instance;
	}
}
