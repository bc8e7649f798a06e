/*
 * Keeps a per-user list of services in one SQLite table and reads it back. Rows come from a single
 * Service or in bulk from a Vector of TesListItem, and each row is stamped with the owner captured
 * when the DAO is built. The query methods return raw Cursors filtered by type, subcategory, owner
 * or service id. The static readers turn those cursors into lists of Service or subcategory
 * strings, so a caller runs a query and then passes its cursor to a reader.
 */
package unnamed;

import static se.evvitor.sttmobile.storage.schema.ServiceInfoTable.*;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import se.evvitor.sttmobile.data.Service;
import se.evvitor.sttmobile.data.TesListItem;
import se.evvitor.sttmobile.storage.schema.ServiceInfoTable;

public final class ServiceInfoDao extends LocalDatabase {

	/**
	 * Read once, when the DAO is constructed, so a later change of session user is not seen by
	 * this instance. With no user it is the empty string, and the owner-filtered queries then
	 * match only rows stored with an empty owner.
	 */
	private final String ownerName = (UserSession.getInstance().user == null) ? "" : UserSession.getInstance().user.name;

	private void insertService(Service s) {
		MessageLog.log("insert Service info");
		String STypeB = "0";
		if (s.serviceType)
			STypeB = "1";

		ContentValues values = new ContentValues();
		values.put(TYPE.getCOLUMN_NAME(), s.type);
		values.put(NAME.getCOLUMN_NAME(), s.name);
		values.put(SERVICEID.getCOLUMN_NAME(), s.id);
		values.put(SERVICETYPE.getCOLUMN_NAME(), STypeB);
		values.put(SUBCATEGORY.getCOLUMN_NAME(), s.subCategory);
		values.put(OWNER.getCOLUMN_NAME(), ownerName);

		this.getDatabase().insert(TABLE_NAME, null, values);
	}

	/**
	 * Inserts each element of list, which must hold TesListItem objects, through one compiled
	 * statement in a single transaction; itemText goes to the name column and itemId to the
	 * service id. If any insert throws SQLException, the transaction ends without being marked
	 * successful and no rows are kept. bindString rejects null, so every bound field must be
	 * non-null.
	 */
	public final void insertServices(Vector list) {
		MessageLog.log("*********insert arrayservice list*********");

		String insert = "insert into " + TABLE_NAME + " (" + TYPE.getCOLUMN_NAME() + ", " + NAME.getCOLUMN_NAME() + ", " + SERVICEID.getCOLUMN_NAME() + ", " + SERVICETYPE.getCOLUMN_NAME() + ", "
				+ SUBCATEGORY.getCOLUMN_NAME() + ", " + OWNER.getCOLUMN_NAME() + ") values (?, ?, ?, ?, ?, ?)";
		SQLiteDatabase db = null;
		try {
			// If the database cannot be opened, the whole batch is dropped without a log entry.
			db = this.getDatabase();
		} catch (android.database.SQLException x) {
			return;
		}

		db.beginTransaction();
		SQLiteStatement statement = null;
		try {
			statement = db.compileStatement(insert);
			for (TesListItem s : (Vector<TesListItem>) list) {
				String STypeB = "0";
				if (s.serviceType)
					STypeB = "1";
				statement.bindString(1, s.type);
				statement.bindString(2, s.itemText);
				statement.bindString(3, s.itemId);
				statement.bindString(4, STypeB);
				statement.bindString(5, s.subCategory);
				statement.bindString(6, ownerName);
				statement.executeInsert();
			}
			db.setTransactionSuccessful();
		}
		catch (android.database.SQLException e) {
			MessageLog.log("Error in insert Array" + e.getMessage());
		}
		finally {
			if (statement != null) {
				statement.close();
			}
			// Runs after a failure too, so the transaction is always ended before the database is
			// closed below.
			db.endTransaction();
		}

		try {
			db.close();
		}
		catch (Exception e) {
			MessageLog.log("Error in insert" + e.getMessage());
		}
	}

	/**
	 * Selects the listed columns for one type and the current owner, ordered by name. When nothing
	 * matches, the cursor and the database are both closed and null is returned. Otherwise the
	 * caller owns the open cursor and must close it.
	 */
	public final Cursor queryByType(String type) {
		String[] columns = new String[] { TYPE.getCOLUMN_NAME(), ID.getCOLUMN_NAME(), SERVICEID.getCOLUMN_NAME(), NAME.getCOLUMN_NAME(), SERVICETYPE.getCOLUMN_NAME(),
				SUBCATEGORY.getCOLUMN_NAME(), OWNER.getCOLUMN_NAME() };

		// Build
		StringBuilder query = new StringBuilder("SELECT ");
		for (int i = 0, n = columns.length; i < n; i++) {
			query.append(columns[i]);
			if (i < n - 1)
				query.append(",");
		}
		query.append(" FROM ").append(TABLE_NAME);
		query.append(" WHERE " + TYPE.COLUMN_NAME + "= ?");
		query.append(" AND " + OWNER.COLUMN_NAME + "= ?");
		query.append("ORDER BY " + NAME.COLUMN_NAME);

		String where = query.toString();
		String[] wargs = { type, ownerName };

		Cursor c = null;
		SQLiteDatabase db = this.getDatabase();
		c = db.rawQuery(where, wargs);

		if (c.getCount() == 0) {
			c.close();
			db.close();
			c = null;
			return null;
		}

		return c;
	}

	private static List readServices(Cursor c) {
		List services = new ArrayList();
		if (c.getCount() > 0) {
			c.moveToFirst();
			while (!c.isAfterLast()) {
				Service serviceFromCursor = new Service();
				serviceFromCursor.type = ServiceInfoDao.getColumnString(c, ServiceInfoTable.TYPE);
				serviceFromCursor.id = ServiceInfoDao.getColumnString(c, SERVICEID);
				serviceFromCursor.name = ServiceInfoDao.getColumnString(c, NAME);
				serviceFromCursor.serviceType = ServiceInfoDao.getColumnBoolean(c, ServiceInfoTable.SERVICETYPE);
				serviceFromCursor.subCategory = ServiceInfoDao.getColumnString(c, ServiceInfoTable.SUBCATEGORY);

				services.add(serviceFromCursor);
				c.moveToNext();
			}
		}
		else {
			c.close();
			return null;
		}
		return services;
	}

	/**
	 * Maps rows as readServices does, but always closes the cursor in the finally block. It
	 * returns null for an empty cursor, an empty list or any exception while reading.
	 */
	public static List readServicesSafely(Cursor c) {
		int numberOfServices = 0;
		List services = null;
		try {
			services = new ArrayList();
			if (c.getCount() > 0) {
				c.moveToFirst();
				while (!c.isAfterLast()) {
					Service serviceFromCursor = new Service();
					serviceFromCursor.type = ServiceInfoDao.getColumnString(c, TYPE);
					serviceFromCursor.id = ServiceInfoDao.getColumnString(c, SERVICEID);
					serviceFromCursor.name = ServiceInfoDao.getColumnString(c, NAME);
					serviceFromCursor.serviceType = ServiceInfoDao.getColumnBoolean(c, SERVICETYPE);
					serviceFromCursor.subCategory = ServiceInfoDao.getColumnString(c, SUBCATEGORY);

					services.add(serviceFromCursor);
					c.moveToNext();
				}
			}
			else {
				c.close();
				services = null;
			}
		}
		catch (Exception e) {
			MessageLog.log("getVectorServiceInfoFromCursor:" + e.getMessage());
			MessageLog.log("" + e.getStackTrace());
			services = null;
		}
		finally {
			MessageLog.log("Close cursor");
			if (c != null) {
				c.close();
				c = null;
			}
		}

		// A non-null but empty list is also turned into null, so callers need to test only for
		// null.
		if (services != null) {
			numberOfServices = services.size();
			if (numberOfServices <= 0) {
				MessageLog.log("Number of service1: 0");
				services = null;
			}
			else {
				MessageLog.log("Number of servcie: " + numberOfServices);
			}
		}
		else {
			MessageLog.log("Number of service: 0");
		}

		return services;
	}

	/**
	 * Passing 1 as the where clause deletes every row for all owners, not just the current one. An
	 * SQLException is swallowed.
	 */
	public final void deleteAll() {
		SQLiteDatabase db = null;
		try {
			db = this.getDatabase();
			db.delete(ServiceInfoTable.TABLE_NAME, "1", null);
		}
		catch (android.database.SQLException x) {
			return;
		}

	}

	/**
	 * getColumnIndexOrThrow throws IllegalArgumentException when the cursor lacks the column, so
	 * the query must have selected it.
	 */
	public static String getColumnString(Cursor c, ServiceInfoTable colunm) {
		return c.getString(c.getColumnIndexOrThrow(colunm.getCOLUMN_NAME()));
	}

	/**
	 * Matches rows for any owner, binding each id as an argument; three ids give IN (?,?,?). An
	 * empty array returns null without opening the database.
	 */
	public final Cursor queryByIds(String[] ids) {
		if (ids.length == 0) {
			return null;
		}
		String query = "SELECT * FROM " + TABLE_NAME + " WHERE " + SERVICEID.getCOLUMN_NAME() + " IN (" + buildPlaceholders(ids.length) + ")";
		SQLiteDatabase d = this.getDatabase();
		Cursor c = d.rawQuery(query, ids);

		return c;
	}

	/**
	 * GROUP BY yields each distinct subcategory once for the given type and owner. An empty result
	 * is still returned as a cursor.
	 */
	public final Cursor querySubcategories(String type) {
		String subcategory = "SELECT " + SUBCATEGORY.getCOLUMN_NAME() + " FROM " + TABLE_NAME + " WHERE " + TYPE.getCOLUMN_NAME() + "= ? AND " + OWNER.getCOLUMN_NAME() + "= ? GROUP BY "
				+ SUBCATEGORY.COLUMN_NAME;

		String where = subcategory;

		String[] cargs = { type, ownerName };
		SQLiteDatabase database = this.getDatabase();
		Cursor cursorSubcategory = database.rawQuery(where, cargs);

		return cursorSubcategory;
	}

	public final Cursor queryByTypeAndSubcategory(String type, String subcategory) {
		String query = "SELECT * FROM " + TABLE_NAME + " WHERE " + TYPE.getCOLUMN_NAME() + "= ? AND " + SUBCATEGORY.getCOLUMN_NAME() + "= ? AND " + OWNER.getCOLUMN_NAME() + "= ? "
				+ "ORDER BY " + NAME.COLUMN_NAME;

		String where = query;
		String[] cargs = { type, subcategory, ownerName };
		SQLiteDatabase dd = this.getDatabase();
		Cursor cursor = dd.rawQuery(where, cargs);

		return cursor;
	}

	/**
	 * A null or empty cursor gives null, and an empty one is closed; a non-empty cursor is left
	 * open for the caller.
	 */
	public static List readSubcategories(Cursor c) {
		List subcategories = new ArrayList<String>();
		if ((c != null) && (c.getCount() > 0)) {
			c.moveToFirst();
			while (!c.isAfterLast()) {
				subcategories.add(ServiceInfoDao.getColumnString(c, SUBCATEGORY));
				c.moveToNext();
			}
		}
		else {
			if (c != null)
				c.close();
			subcategories = null;
		}
		return subcategories;
	}

	/**
	 * Returns a list of Service, or null with the cursor closed when the cursor has no rows; a
	 * non-empty cursor stays open.
	 */
	public static List readServiceList(Cursor c) {
		List services = new ArrayList();
		if (c.getCount() > 0) {
			c.moveToFirst();
			while (!c.isAfterLast()) {
				Service serviceFromCursor = new Service();
				serviceFromCursor.id = ServiceInfoDao.getColumnString(c, SERVICEID);
				serviceFromCursor.name = ServiceInfoDao.getColumnString(c, NAME);
				serviceFromCursor.type = ServiceInfoDao.getColumnString(c, TYPE);
				serviceFromCursor.serviceType = ServiceInfoDao.getColumnBoolean(c, SERVICETYPE);
				serviceFromCursor.subCategory = ServiceInfoDao.getColumnString(c, SUBCATEGORY);
				services.add(serviceFromCursor);
				c.moveToNext();
			}
		}
		else {
			c.close();
			services = null;
		}
		return services;
	}

	/**
	 * The capacity amount*2-1 is the exact length: for amount 3, three marks and two commas give
	 * ?,?,? of length 5. Zero or less gives the empty string.
	 */
	private static String buildPlaceholders(int amount) {
		if (amount <= 0) {
			return "";
		}
		StringBuilder buffer = new StringBuilder(amount * 2 - 1);
		buffer.append("?");
		for (int i = 1; i < amount; i++) {
			buffer.append(",?");
		}
		return buffer.toString();
	}

	/**
	 * True only when the value reads as the integer 1, matching the text 1 that inserts write for
	 * true; every other value gives false.
	 */
	public static boolean getColumnBoolean(Cursor c, ServiceInfoTable colunm) {
		return (c.getInt(c.getColumnIndexOrThrow(colunm.getCOLUMN_NAME())) == 1);
	}

}
