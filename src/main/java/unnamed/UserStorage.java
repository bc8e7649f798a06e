/*
 * A lazily created singleton whose user methods only log: loadStoredUsers returns a new empty
 * Vector on each call, and saveUserInfo writes a log line without storing anything.
 */
package unnamed;

import java.util.Vector;

public final class UserStorage {
	public static UserStorage instance;

	public static UserStorage getInstance() {
		if (instance == null) {
			instance = new UserStorage();
		}
		return instance;
	}

	private static void saveUserInfo() {
		try {
			MessageLog.log("Saved user info to storage.");
		}
		catch (Exception e) {
			MessageLog.logError("Failed to save user.", e);
		}
	}

	public static Vector loadStoredUsers() {
		Vector users;
		try {
			return new Vector<Object>();
		}
		catch (Exception e) {
			MessageLog.logError("Failed to load stored users.", e);
			users = new Vector();
		}
		return users;
	}
}
