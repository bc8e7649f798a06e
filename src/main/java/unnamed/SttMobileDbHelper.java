/*
 * SQLite helper for sttmobile.db at schema version 96. A new database gets every table in the
 * schema's creation list. An upgrade drops every table in the drop list and recreates them, so
 * stored data is lost.
 */
package unnamed;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import se.evvitor.sttmobile.storage.schema.SttMobileSchema;

public final class SttMobileDbHelper extends SQLiteOpenHelper {

	SttMobileDbHelper(Context context) {
		super(context, "sttmobile.db", null, 96);
	}

	public final void onCreate(SQLiteDatabase db) {
		for (String create : SttMobileSchema.getTableCreationList().keySet()) {
			db.execSQL(SttMobileSchema.getTableCreationList().get(create));
		}

	}

	private static void createTables(SQLiteDatabase db) {
		for (String create : SttMobileSchema.getTableCreationList().keySet()) {
			db.execSQL(SttMobileSchema.getTableCreationList().get(create));
		}
	}

	private static void dropTables(SQLiteDatabase db) {
		for (String drop : SttMobileSchema.getDropList().keySet()) {
			db.execSQL(SttMobileSchema.getDropList().get(drop));
		}
	}

	public final void onUpgrade(SQLiteDatabase db, int oldVersion,
			int newVersion) {
		Log.w("DbSchema", "Upgrading database from version " + oldVersion
				+ " to " + newVersion + ", which will destroy all old data");
		// Tables are dropped before being created again, so existing table names do not clash.
		dropTables(db);
		onCreate(db);
	}
}
