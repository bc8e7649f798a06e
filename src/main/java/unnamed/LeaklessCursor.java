/*
 * Cursor that also closes its database when it is closed, so the database opened for a query is
 * closed along with the cursor.
 */
package unnamed;

import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteCursorDriver;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQuery;
import android.util.Log;

public final class LeaklessCursor extends SQLiteCursor {
	private static String logTag = "LeaklessCursor";

	public LeaklessCursor(SQLiteDatabase db, SQLiteCursorDriver driver, String query, SQLiteQuery testQuery) {
		super(db, driver, query, testQuery);
	}

	@Override	
	public final void close() {
		// The database reference is taken before super.close(), so it is still available to close
		// after the cursor is released.
		SQLiteDatabase db = this.getDatabase();
		super.close();
		if (db != null) {
			Log.d(logTag, "Closing LeaklessCursor: " + db.getPath());
			db.close();
		}
	}
}
