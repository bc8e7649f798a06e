/*
 * Base for local storage classes: keeps one helper shared by all instances and, per instance, a
 * writable database handle. Also rebuilds the stored user from the logginfile preferences.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;

import se.evvitor.sttmobile.data.User;

public abstract class LocalDatabase {
	private static String DB_NAME = "sttmobile.db";

	private static int DB_VERSION = 96;
	/**
	 * getHelper must have run before getDatabase, which uses this field directly.
	 */
	private static SttMobileDbHelper helper;
	private SQLiteDatabase database = null;
	
	protected static void init() {
	}

	protected static SttMobileDbHelper getHelper(Context context) {
		if (helper == null)
			helper = new SttMobileDbHelper(context);
		return helper;
	}

	protected final SQLiteDatabase getDatabase() {
		// A cached handle that has been closed is replaced by a fresh writable one.
		if (database == null) {
			database = helper.getWritableDatabase();
		} else {
			if (!database.isOpen()) {
				database = helper.getWritableDatabase();
			}
		}
		return database;
	}

	protected static User loadUser(Context c) {
		User user = new User();
		SharedPreferences sharedPref;
		sharedPref = c.getSharedPreferences("logginfile", Context.MODE_PRIVATE);
		user.name = sharedPref.getString("username", "");
		// Each credential is split across two preference keys and joined here; missing keys add
		// empty strings.
		user.password = sharedPref.getString("passwordFirst", "")
				+ sharedPref.getString("passwordSecond", "");
		user.pwd2 = sharedPref.getString("firstRSA", "")
				+ sharedPref.getString("secondRSA", "");
		user.teamId = sharedPref.getString("teamIdfirst", "")
				+ sharedPref.getString("teamIdsecond", "");
		user.personnelId = sharedPref.getString("PersonelIdfirst", "")
				+ sharedPref.getString("PersonelIdsecond", "");

		return user;
	}
	
	/**
	 * Left-pads to 20 characters: a 15-character name gets 5 leading spaces, and names of 20
	 * characters or more come back unchanged.
	 */
	private static String padLeft(String name) {
		StringBuilder b = new StringBuilder(name);
		int designerNameLength = b.length();
		int maxLen = 20;
		if (maxLen > designerNameLength) {
			for (int i = 0; i <= maxLen; i++) {
				if (i < (maxLen - designerNameLength)) {
					b.insert(0, ' ');
				}
			}
		}
		return b.toString();
	}
}
