/*
 * CursorFactory that makes every query on a database using it return a LeaklessCursor, tying
 * database close to cursor close.
 */
package unnamed;

import android.database.Cursor;
import android.database.sqlite.SQLiteCursorDriver;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQuery;

public final class LeaklessCursorFactory implements SQLiteDatabase.CursorFactory {

	@Override
	public final Cursor newCursor(SQLiteDatabase db,	SQLiteCursorDriver masterQuery, String editTable,
			SQLiteQuery query) {
		
		return new LeaklessCursor(db, masterQuery, editTable, query);
	}
}
