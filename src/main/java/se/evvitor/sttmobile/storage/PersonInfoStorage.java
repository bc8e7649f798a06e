/*
 * Stores person records in the PersonInfoTable SQLite table, scoped to the logged-in user through
 * the owner column, and converts rows to and from ServiceConsumer objects. Inserts go through a
 * compiled INSERT that binds every column after the first from the shared initialValues map.
 * Updates build their where clause from the server id and SSN. Each insert or full update also
 * writes the person's LockInfo entries through LockInfoStorage, using the person's row id. Lists
 * are flattened into delimited strings on write and split back on read, and query methods hand
 * back open cursors or, for search, rows reshaped into search-suggestion columns.
 */
package se.evvitor.sttmobile.storage;

import android.app.SearchManager;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.MatrixCursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;
import android.util.Log;

import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import se.evvitor.sttmobile.R;
import se.evvitor.sttmobile.data.LockInfo;
import se.evvitor.sttmobile.data.RelativeInfo;
import se.evvitor.sttmobile.data.ServiceConsumer;
import unnamed.SttXmlParser;
import se.evvitor.sttmobile.data.User;
import se.evvitor.sttmobile.log.EventLog;
import se.evvitor.sttmobile.storage.schema.PersonInfoTable;

/**
 * Relies on AbstractStorage for getDataBaseHelper, getUserData, openDataBase and dumpDataBase.
 * Every read filters on owner, and every insert or full update stamps owner into the row.
 */
public class PersonInfoStorage extends AbstractStorage {
	private static final String TAG = PersonInfoStorage.class.getSimpleName();
	private final Context mCtx;
	private final DatabaseHelper mDbHelper;
	private SQLiteDatabase mSqlDatBase = null;
	/**
	 * Maps column names to string values for the statement-path insert. The same map is reused for
	 * every row of a batch. Each call overwrites every key it sets, and a column with no key is
	 * bound as an empty string.
	 */
	private final LinkedHashMap<String, String> initialValues = new LinkedHashMap<String, String>();
	/**
	 * Name of the logged-in user. Query methods re-read it from LoggedInUser whenever it is empty,
	 * so a store built before login can still pick up the name later.
	 */
	private String owner;
/**
 * Written in place of an empty relative name or phone number, so each encoded pair always has two
 * non-empty fields. getVectorRelatives maps it back to an empty string.
 */
private static String INFO_TAG="#tagindfo#";	
	/**
	 * Takes the owner from the LoggedInUser singleton, and falls back to getUserData when there is
	 * no user or the name is empty.
	 */
	public PersonInfoStorage(Context ctx) {
		mCtx = ctx;
		mDbHelper = getDataBaseHelper(mCtx);
		User u = LoggedInUser.getInstance().user;
		if (u == null || TextUtils.isEmpty(u.name))
			u = getUserData(mCtx);
		owner = u.name;
	}

	private SQLiteDatabase openDb() throws SQLException {				
		
		if (mSqlDatBase == null) {
			mSqlDatBase = mDbHelper.getWritableDatabase();
		} else if (!mSqlDatBase.isOpen()) {
			mSqlDatBase = mDbHelper.getWritableDatabase();
		} else if (mSqlDatBase.isOpen()) {

		}
		return mSqlDatBase;
	}

	/**
	 * Replaces the lock data and bulk-inserts every person the parser stream yields, all inside
	 * one transaction on the writable database.
	 */
	public void insertPersonInfo(SttXmlParser.PersonInfoStream piStream) throws IOException {
		// Builds the statement "INSERT INTO table (c2,...,cn) VALUES (?,...,?)" with one
		// placeholder per column after the first. For example, a COLUMNS array of four names gives
		// three column names and "?,?,?". The first column is left out of the insert.
		final StringBuilder sqlSb = new StringBuilder(
				"INSERT INTO ");
		sqlSb.append(PersonInfoTable.TABLE_NAME);
		sqlSb.append(" (");
		final List<String> cols = Arrays.asList(PersonInfoTable.COLUMNS)
				.subList(1, PersonInfoTable.COLUMNS.length);

		sqlSb.append(TextUtils.join(",", cols));
		sqlSb.append(") VALUES (");

		final String[] wildCards = new String[cols.size()];
		for (int i = 0; i < wildCards.length; i++)
			wildCards[i] = "?";
		sqlSb.append(TextUtils.join(",", wildCards));
		sqlSb.append(")");
		SQLiteDatabase db = openDataBase();
		// One compiled statement is reused for every row of the stream. insertPersonInfo(pi, stmt)
		// clears its bindings before rebinding.
		final SQLiteStatement insertStmt = db.compileStatement(sqlSb
				.toString());
		db.beginTransaction();

		Log.i(TAG, "Started transaction");
		try {
			int i = 0;
			ServiceConsumer pi = null;
			// Both lock cleanups run before any person is read, so lock rows for the new persons
			// are added only after the old ones are gone.
			LockInfoStorage lis = new LockInfoStorage(mCtx);
			// Remove all lock info NOT set to delete protected
			lis.deleteAllLockInfoExceptProtected();

			// Remove all lock info for all person info items marked for
			// delete
			lis.deleteAllLockInfoWithPersonToDelete();

			// Each person row is inserted first, because its returned row id becomes personId on
			// every LockInfo of that person.
			while ((pi = piStream.getNextPersonInfo()) != null) {
				i++;
				// Logs progress once every 1000 persons, for example at the 1000th and 2000th
				// rows.
				if (i % 1000 == 0)
					Log.i(TAG, String.valueOf(i));
				long id = insertPersonInfo(pi, insertStmt);
				try {
					if (pi.locks != null) {
						Enumeration<LockInfo> e = pi.locks.elements();
						while (e.hasMoreElements()) {
							LockInfo li = (LockInfo) e.nextElement();
							li.personId = id;
							lis.insertLockInfo(li, pi.serverId);
						}
					}
				} catch (Exception e) {
					Log.i(TAG, e.getStackTrace().toString());
					EventLog.add("***** Exception:  " + e.getMessage());
				}
			}
			// Reached only when the whole stream has been consumed. Any earlier exception skips
			// this step, so endTransaction in the finally block rolls the transaction back.
			db.setTransactionSuccessful();

		} finally {
			db.endTransaction();
			// The database handle is closed after the batch, whether it succeeded or not.
			db.close();
			Log.i(TAG, "Ended transaction");
		}
	}

	/**
	 * Inserts one person, with its locks, in its own transaction. It returns the new row id, or 0
	 * if nothing was assigned before an exception.
	 */
	public long insertPersonInfo(ServiceConsumer pi) throws IOException {
		SQLiteDatabase db = openDataBase();
		final StringBuilder sqlSb = new StringBuilder("INSERT INTO ");
		sqlSb.append(PersonInfoTable.TABLE_NAME);
		sqlSb.append(" (");
		final List<String> cols = Arrays.asList(PersonInfoTable.COLUMNS)
				.subList(1, PersonInfoTable.COLUMNS.length);
		sqlSb.append(TextUtils.join(",", cols));
		sqlSb.append(") VALUES (");
		final String[] wildCards = new String[cols.size()];
		for (int i = 0; i < wildCards.length; i++)
			wildCards[i] = "?";
		sqlSb.append(TextUtils.join(",", wildCards));
		sqlSb.append(")");
		// Compiles the same INSERT shape as the bulk method. This statement is closed in the
		// finally block, because it is not reused after this call.
		final SQLiteStatement insertStmt = db.compileStatement(sqlSb
				.toString());
		long id = 0;
		db.beginTransaction();
		Log.i(TAG, "Started adding one PersonInfo");
		try {
			int i = 0;
			LockInfoStorage lis = new LockInfoStorage(mCtx);
			i++;
			id = insertPersonInfo(pi, insertStmt);
			
			// As in the bulk path, lock failures are only logged. The transaction is still marked
			// successful, so the person row is kept even if its locks are missing.
			try {
				if (pi.locks != null) {
					Enumeration<LockInfo> e = pi.locks.elements();
					while (e.hasMoreElements()) {
						LockInfo li = (LockInfo) e.nextElement();
						li.personId = id;
						lis.insertLockInfo(li, pi.serverId);
					}
				}
			} catch (Exception e) {
				Log.i(TAG, e.getStackTrace().toString());
			}
			db.setTransactionSuccessful();
		} finally {
			insertStmt.close();
			db.endTransaction();
			Log.i(TAG, "Ended transaction");
		}
		return id;
	}

	/**
	 * Fills initialValues from the consumer, binds the values in COLUMNS order starting at index
	 * 1, and runs the statement. The result is executeInsert's row id, which per the platform is
	 * -1 when no row was inserted.
	 */
	public long insertPersonInfo(ServiceConsumer pi, SQLiteStatement insertStmt) {

		initialValues.put(PersonInfoTable.FIRST_NAME.getCOLUMN_NAME(),
				pi.firstName);
		initialValues.put(PersonInfoTable.LAST_NAME.getCOLUMN_NAME(),
				pi.lastName);
		initialValues.put(PersonInfoTable.ALARM_CODE.getCOLUMN_NAME(),
				pi.alarmCode);
		initialValues.put(PersonInfoTable.ADDRESS.getCOLUMN_NAME(), pi.address);
		initialValues.put(PersonInfoTable.CITY.getCOLUMN_NAME(), pi.city);
		initialValues.put(PersonInfoTable.ZIP_CODE.getCOLUMN_NAME(), pi.zipCode);
		initialValues
				.put(PersonInfoTable.PHONE_NO.getCOLUMN_NAME(), pi.phoneNo);
		initialValues
				.put(PersonInfoTable.KEY_INFO.getCOLUMN_NAME(), pi.keyInfo);
		initialValues.put(PersonInfoTable.DOOR_CODE.getCOLUMN_NAME(),
				pi.doorCode);
		initialValues.put(PersonInfoTable.IMPORTANT_NOTES.getCOLUMN_NAME(),
				pi.importantNotes);
		initialValues.put(PersonInfoTable.ROUTE_DESC.getCOLUMN_NAME(),
				pi.routeDescription);
		// RFID is stored in lower case. An uppercase value read from the stream becomes its
		// lowercase form in the row.
		String rfid = null;
		if (pi.rfid != null)
			rfid = pi.rfid.toLowerCase();
		initialValues.put(PersonInfoTable.RFID.getCOLUMN_NAME(), rfid);
		initialValues.put(PersonInfoTable.SSN.getCOLUMN_NAME(), pi.ssn);
		initialValues.put(PersonInfoTable.SERVER_ID.getCOLUMN_NAME(),
				pi.serverId);
		// Booleans are stored as the strings "1" and "0", which getCursorBoolean reads back by
		// comparing with "1".
		initialValues
				.put(PersonInfoTable.REMOVE_PROTECTED.getCOLUMN_NAME(),
						pi.deleteProtected ? "1" : "0");
		initialValues.put(PersonInfoTable.OWNER.getCOLUMN_NAME(), owner);

		initialValues.put(PersonInfoTable.DELETE_NAME.getCOLUMN_NAME(),
				pi.delete ? "1" : "0");
		// A missing date is stored as "0" and any other date as epoch milliseconds. For example, a
		// Date of 1500 ms is stored as "1500". getCursorDate turns "0" back into null.
		initialValues
				.put(PersonInfoTable.DELETE_DATE.getCOLUMN_NAME(),
						pi.deleteDate == null ? "0" : ""
								+ pi.deleteDate.getTime());
		initialValues.put(PersonInfoTable.MAIN_LOCK.getCOLUMN_NAME(),
				pi.mainLock ? "1" : "0");
		// The int is stored as text and parsed back with Integer.parseInt when rows are read.
		initialValues.put(PersonInfoTable.LOCK_VALUE.getCOLUMN_NAME(), ""
				+ pi.mainLockValue);
		// Relatives and granted service ids are flattened into ";"-terminated strings. An empty or
		// null list becomes "".
		String relativeInfo = getRelatives(pi.relatives);
		initialValues.put(PersonInfoTable.RELATIVES_INFO.getCOLUMN_NAME(),
				relativeInfo);
		initialValues.put(PersonInfoTable.HAS_NOTES.getCOLUMN_NAME(),
				pi.hasNotes ? "1" : "0");
		initialValues.put(PersonInfoTable.SHOW_ALLSERVICES.getCOLUMN_NAME(),
				"" + pi.showAllServices);

		String serviceIDs = getGrantedServiceIDs(pi.grantedServicesId);
		initialValues.put(PersonInfoTable.GRANTED_SERVICES.getCOLUMN_NAME(),
				serviceIDs);

		// clearBindings drops the values from the previous row, so a column is never bound with a
		// stale value. A failure here is only logged.
		try {
			insertStmt.clearBindings();
		} catch (Exception e) {
			EventLog.add("exception in: " + e);
		}
		int i = 1;

		// Iterates the same column list as the statement text, so placeholder i matches the i-th
		// name. Values are looked up by name, so the put order above does not matter.
		final List<String> cols = Arrays.asList(PersonInfoTable.COLUMNS)
				.subList(1, PersonInfoTable.COLUMNS.length);
		for (String col : cols) {

			String initialValue = initialValues.get(col);
			// A missing value is bound as an empty string. The platform's bindString does not
			// accept null, so a consumer with a null alarm code ends up with "" in that column.
			if (initialValue == null) {
				initialValue = "";
			}
			insertStmt.bindString(i++, initialValue);
		}
		long id = insertStmt.executeInsert();
		return id;
	}

	/**
	 * Writes only the delete-protected flag, for rows that match the consumer's server id and SSN.
	 */
	public void setDeleteProtected(ServiceConsumer pi) {
		StringBuilder whereClause = new StringBuilder();
		int count = 0;
		// The where clause includes the server id when it is non-empty, and the SSN when it is
		// non-empty, joined with AND. For example, server id "S1" with SSN "X" gives
		// SERVER_ID='S1' AND SSN='X'. If both are empty the clause stays empty, and the update
		// applies to every row of the table.
		if (pi.serverId != null && pi.serverId.length() > 0) {
			count++;
			// The values are quoted with sqlEscapeString rather than bound as arguments, because
			// update is called with null arguments.
			whereClause.append(PersonInfoTable.SERVER_ID.COLUMN_NAME + "="
					+ DatabaseUtils.sqlEscapeString(pi.serverId));
		}

		if (pi.ssn != null && pi.ssn.length() > 0) {
			if (count > 0)
				whereClause.append(" AND ");
			count++;
			whereClause.append(PersonInfoTable.SSN.COLUMN_NAME + "="
					+ DatabaseUtils.sqlEscapeString(pi.ssn));
		}
		whereClause.append("");
		ContentValues initialValues = new ContentValues();
		initialValues
				.put(PersonInfoTable.REMOVE_PROTECTED.getCOLUMN_NAME(),
						pi.deleteProtected ? "1" : "0");
		// The number of rows changed is only written to the event log. It is not returned.
		int res = openDataBase().update(PersonInfoTable.TABLE_NAME,
				initialValues, whereClause.toString(), null);
		EventLog.add("setDeleteProtected: " + res + " was protected.");
	}

	/**
	 * Same matching rules as setDeleteProtected, but it writes the main-lock flag as "1" or "0".
	 */
	public void setMainLock(ServiceConsumer pi) {
		StringBuilder whereClause = new StringBuilder();
		int count = 0;
		if (pi.serverId != null && pi.serverId.length() > 0) {
			count++;
			whereClause.append(PersonInfoTable.SERVER_ID.COLUMN_NAME + "="
					+ DatabaseUtils.sqlEscapeString(pi.serverId));
		}

		if (pi.ssn != null && pi.ssn.length() > 0) {
			if (count > 0)
				whereClause.append(" AND ");
			count++;
			whereClause.append(PersonInfoTable.SSN.COLUMN_NAME + "="
					+ DatabaseUtils.sqlEscapeString(pi.ssn));
		}
		whereClause.append("");
		ContentValues initialValues = new ContentValues();
		initialValues.put(PersonInfoTable.MAIN_LOCK.getCOLUMN_NAME(),
				pi.mainLock ? "1" : "0");
		int res = openDataBase().update(PersonInfoTable.TABLE_NAME,
				initialValues, whereClause.toString(), null);
		EventLog.add("setmainlock: " + res + " mainlock.");
	}
	/**
	 * Same matching rules as setDeleteProtected, but it stores mainLockValue as an int through
	 * ContentValues.
	 */
	public void setMainLockValue(ServiceConsumer pi) {
		StringBuilder whereClause = new StringBuilder();
		int count = 0;
		if (pi.serverId != null && pi.serverId.length() > 0) {
			count++;
			whereClause.append(PersonInfoTable.SERVER_ID.COLUMN_NAME + "="
					+ DatabaseUtils.sqlEscapeString(pi.serverId));
		}

		if (pi.ssn != null && pi.ssn.length() > 0) {
			if (count > 0)
				whereClause.append(" AND ");
			count++;
			whereClause.append(PersonInfoTable.SSN.COLUMN_NAME + "="
					+ DatabaseUtils.sqlEscapeString(pi.ssn));
		}
		whereClause.append("");
		ContentValues initialValues = new ContentValues();
		initialValues.put(PersonInfoTable.LOCK_VALUE.getCOLUMN_NAME(),pi.mainLockValue);
		int res = openDataBase().update(PersonInfoTable.TABLE_NAME,
				initialValues, whereClause.toString(), null);
		EventLog.add("setmainlockValue: " + res + " mainlock.");
	}
	
	/**
	 * Unlike the consumer-based setters, this matches on owner and server id through bound
	 * arguments, so only the current user's row changes. lockValue is written to the main-lock
	 * flag column as given.
	 */
	public void updateMainLock(String serverID,int lockValue) 
	{
		String where=PersonInfoTable.OWNER.COLUMN_NAME+" = ?"+" And "+PersonInfoTable.SERVER_ID.COLUMN_NAME+"= ?";
		
		String[] selectionArgs = { owner,serverID};
		
		ContentValues initialValues = new ContentValues();
		initialValues.put(PersonInfoTable.MAIN_LOCK.getCOLUMN_NAME(),
				lockValue);
	int res	= openDataBase().update(PersonInfoTable.TABLE_NAME, initialValues, where, selectionArgs);
	
	EventLog.add("updateMainLock: " + res );
	}

	/**
	 * Same matching rules as setDeleteProtected. It writes the delete flag, the delete date
	 * (encoded as "0" or milliseconds), and the protected flag together.
	 */
	public void setDeleted(ServiceConsumer pi) {
		StringBuilder whereClause = new StringBuilder();
		int count = 0;
		if (pi.serverId != null && pi.serverId.length() > 0) {
			count++;
			whereClause.append(PersonInfoTable.SERVER_ID.COLUMN_NAME + "="
					+ DatabaseUtils.sqlEscapeString(pi.serverId));
		}

		if (pi.ssn != null && pi.ssn.length() > 0) {
			if (count > 0)
				whereClause.append(" AND ");
			count++;
			whereClause.append(PersonInfoTable.SSN.COLUMN_NAME + "="
					+ DatabaseUtils.sqlEscapeString(pi.ssn));
		}
		whereClause.append("");
		ContentValues initialValues = new ContentValues();
		initialValues.put(PersonInfoTable.DELETE_NAME.getCOLUMN_NAME(),
				pi.delete ? "1" : "0");
		initialValues
				.put(PersonInfoTable.DELETE_DATE.getCOLUMN_NAME(),
						pi.deleteDate == null ? "0" : ""
								+ pi.deleteDate.getTime());
		initialValues
				.put(PersonInfoTable.REMOVE_PROTECTED.getCOLUMN_NAME(),
						pi.deleteProtected ? "1" : "0");
		int res = openDataBase().update(PersonInfoTable.TABLE_NAME,
				initialValues, whereClause.toString(), null);
		EventLog.add("setDelete: " + res + " was to delete.");
	}

	/**
	 * Overwrites an existing row with every field of the consumer, then re-reads the row id to
	 * attach the locks. If no row matched, it inserts the consumer instead and returns that
	 * insert's id.
	 */
	public long updateServiceConsumer(ServiceConsumer pi) {
		ContentValues initialValues = new ContentValues();
		initialValues.put(PersonInfoTable.FIRST_NAME.getCOLUMN_NAME(),
				pi.firstName);
		initialValues.put(PersonInfoTable.LAST_NAME.getCOLUMN_NAME(),
				pi.lastName);

		initialValues.put(PersonInfoTable.ADDRESS.getCOLUMN_NAME(), pi.address);
		initialValues.put(PersonInfoTable.CITY.getCOLUMN_NAME(), pi.city);
		initialValues.put(PersonInfoTable.ZIP_CODE.getCOLUMN_NAME(), pi.zipCode);
		initialValues
				.put(PersonInfoTable.PHONE_NO.getCOLUMN_NAME(), pi.phoneNo);
		initialValues
				.put(PersonInfoTable.KEY_INFO.getCOLUMN_NAME(), pi.keyInfo);
		initialValues.put(PersonInfoTable.DOOR_CODE.getCOLUMN_NAME(),
				pi.doorCode);
		initialValues.put(PersonInfoTable.IMPORTANT_NOTES.getCOLUMN_NAME(),
				pi.importantNotes);
		initialValues.put(PersonInfoTable.ROUTE_DESC.getCOLUMN_NAME(),
				pi.routeDescription);
		// Uses the same lowercase RFID and "1"/"0" encodings as the insert path, so rows written
		// either way read back the same.
		String rfid = null;
		if (pi.rfid != null)
			rfid = pi.rfid.toLowerCase();
		initialValues.put(PersonInfoTable.RFID.getCOLUMN_NAME(), rfid);
		initialValues.put(PersonInfoTable.SSN.getCOLUMN_NAME(), pi.ssn);
		initialValues.put(PersonInfoTable.SERVER_ID.getCOLUMN_NAME(),
				pi.serverId);
		initialValues
				.put(PersonInfoTable.REMOVE_PROTECTED.getCOLUMN_NAME(),
						pi.deleteProtected ? "1" : "0");
		initialValues.put(PersonInfoTable.OWNER.getCOLUMN_NAME(), owner);

		initialValues.put(PersonInfoTable.DELETE_NAME.getCOLUMN_NAME(),
				pi.delete ? "1" : "0");
		initialValues
				.put(PersonInfoTable.DELETE_DATE.getCOLUMN_NAME(),
						pi.deleteDate == null ? "0" : pi.deleteDate.getTime()
								+ "");
		initialValues.put(PersonInfoTable.MAIN_LOCK.getCOLUMN_NAME(),
				pi.mainLock ? "1" : "0");
		initialValues.put(PersonInfoTable.LOCK_VALUE.getCOLUMN_NAME(), ""
				+ pi.mainLockValue);
		String relativeInfo = getRelatives(pi.relatives);
		initialValues.put(PersonInfoTable.RELATIVES_INFO.getCOLUMN_NAME(),
				relativeInfo);
		initialValues.put(PersonInfoTable.HAS_NOTES.getCOLUMN_NAME(),
				pi.hasNotes ? "1" : "0");
		initialValues.put(PersonInfoTable.SHOW_ALLSERVICES.getCOLUMN_NAME(),
				pi.showAllServices);

		String serviceIDs = getGrantedServiceIDs(pi.grantedServicesId);
		initialValues.put(PersonInfoTable.GRANTED_SERVICES.getCOLUMN_NAME(),
				serviceIDs);

		// Builds the same server id / SSN clause as the setters. The alarm code is used only when
		// both of those are empty, which keeps the clause from matching every row whenever an
		// alarm code is present.
		StringBuilder whereClause = new StringBuilder();
		int count = 0;
		if (pi.serverId != null && pi.serverId.length() > 0) {
			count++;
			whereClause.append(PersonInfoTable.SERVER_ID.COLUMN_NAME + "="
					+ DatabaseUtils.sqlEscapeString(pi.serverId));
		}

		if (pi.ssn != null && pi.ssn.length() > 0) {
			if (count > 0)
				whereClause.append(" AND ");
			count++;
			whereClause.append(PersonInfoTable.SSN.COLUMN_NAME + "="
					+ DatabaseUtils.sqlEscapeString(pi.ssn));
		}
		// Without ssn and server id, fall back to the alarm code
		if (TextUtils.isEmpty(pi.ssn) && TextUtils.isEmpty(pi.serverId)) {
			if (pi.alarmCode != null && pi.alarmCode.length() > 0 && count == 0) {
				whereClause.append(PersonInfoTable.ALARM_CODE.COLUMN_NAME + "="
						+ DatabaseUtils.sqlEscapeString(pi.alarmCode));
			}
		}
		whereClause.append("");
		// Remains -1 if the updated row cannot be found again, or if the fallback insert throws.
		long id = -1;
		int res = openDataBase().update(PersonInfoTable.TABLE_NAME,
				initialValues, whereClause.toString(), null);
		if (res > 0) {
			// Looks the row up again: by SSN when it is non-empty, otherwise by matching the text
			// of pi.id against the server id column, in both cases limited to the current owner.
			Cursor c2 = getPersonInfoCursorByIds(pi.ssn, pi.id + "");
			if (c2.moveToFirst()) {

				id = Long.parseLong(getCursorString(c2, PersonInfoTable.ID));

			} else if (pi.alarmCode != null) {
				c2.close();
				c2 = getPersonInfoCursorByAlarmCode(pi.alarmCode);
				if (c2.moveToFirst()) {
					id = Long.parseLong(getCursorString(c2, PersonInfoTable.ID));
				} else
					EventLog.add("getSimpleAlarmFromCursor: Couldn't retrieve user");

			}
			// The cursor is closed in every branch, including when both lookups find nothing.
			if (c2 != null) {
				c2.close();
			}
			// Lock rows are added with the id found above, so they get personId -1 when no row was
			// found. Lock failures are only logged.
			try {
				if (pi.locks != null) {
					LockInfoStorage lis = new LockInfoStorage(mCtx);
					Enumeration<LockInfo> e = pi.locks.elements();
					while (e.hasMoreElements()) {
						LockInfo li = (LockInfo) e.nextElement();
						li.personId = id;
						lis.insertLockInfo(li, pi.serverId);
					}
				}
			} catch (Exception e) {
				Log.i(TAG, e.getStackTrace().toString());
			}
		} else {
			// No row matched the where clause, so the consumer is inserted in its own transaction.
			// An IOException is printed and the method returns -1.
			try {
				id = insertPersonInfo(pi);
			} catch (IOException e) {

				e.printStackTrace();
			}
		}
		return id;
	}

	/**
	 * delete all rows from table person_info
	 */
	public void deleteAllPersonInfo() {
		try {
			// The where clause "1" matches every row, including rows of other owners.
			openDataBase().delete(PersonInfoTable.TABLE_NAME, "1",
					null);
		} catch (SQLException ex) {
			Log.d(TAG, "Failed to delete person info. " + ex.getMessage());
		}
	}

	/**
	 * delete all rows from table person_info without alarm code
	 */
	public void deleteAllPersonInfoWithoutAlarmCode() {
		try {
			// Only rows whose alarm code is the empty string match. A NULL alarm code does not
			// equal ''. The statement insert path stores "" for a null alarm code, so such rows
			// are removed.
			openDataBase().delete(
					PersonInfoTable.TABLE_NAME,
					PersonInfoTable.ALARM_CODE.COLUMN_NAME + "=''", null);
		} catch (SQLException ex) {
			Log.d(TAG, "Failed to delete person info. " + ex.getMessage());
		}
	}

	public void cleanupProtectedPersonInfo() {

	}

	public void deleteAllPersonInfoExceptProtected() {
		try {
			// Keeps the rows whose flag equals 1. In SQL, a NULL flag makes "<>1" evaluate to
			// NULL, so those rows are kept as well.
			int res = openDataBase().delete(
					PersonInfoTable.TABLE_NAME,
					PersonInfoTable.REMOVE_PROTECTED.COLUMN_NAME + "<>1", null);
			EventLog.add("PIS:deleteAllPersonInfoExceptProtected: Removed "
					+ res + " rows from db");
		} catch (SQLException ex) {
			Log.d(TAG, "Failed to delete person info. " + ex.getMessage());
		}
	}

	/*
	 * Delete entries that are marked for delete and whose delete date is
	 * before the given time mark.
	 */
	public void deleteAllEnteriesSetToDeleted(Date timeMark) {
		try {
			// Deletes rows with the delete flag set and a stored date earlier than timeMark in
			// milliseconds. A row flagged for delete with date "0" (no date) is always older than
			// any positive mark, so it is removed. A null timeMark throws NullPointerException,
			// which the SQLException catch does not handle.
			String where = PersonInfoTable.DELETE_NAME.COLUMN_NAME + "=1 AND("
					+ PersonInfoTable.DELETE_DATE.COLUMN_NAME + "<"
					+ timeMark.getTime() + ")";

			int res = openDataBase().delete(PersonInfoTable.TABLE_NAME, where,
					null);
			EventLog.add("deleteAllEnteriesSetToDeleted: Removed " + res
					+ " rows from db");
		} catch (SQLException ex) {
			Log.d(TAG, "Failed to delete person info. " + ex.getMessage());
		}
	}

	public void dumpDataBase() {
		// Dumps the database through the superclass, using the handle from openDataBase.
		super.dumpDataBase(openDataBase());
	}

	/**
	 * Perform a search on the current owner's person info. Returns a cursor
	 * with the search suggestion columns: _id, suggest_text_1 (name),
	 * suggest_text_2 (address and city), suggest_intent_data_id and
	 * suggest_icon_1 (lock icon).
	 * 
	 * @param query
	 *            The query to be searched for.
	 * @return A cursor with the data matching the query. If nothing matched,
	 *         it holds a single row telling so.
	 */
	public Cursor searchPersonInfo(String query) {
		// Unlike the other queries, search always re-reads the owner from LoggedInUser, and uses
		// "" when no user is logged in.
		owner = LoggedInUser.getInstance().user == null ? "" : LoggedInUser
				.getInstance().user.name;
		if (owner.length() <= 0) {
			EventLog.add("OWNER LEn" + owner.length());
			owner = LoggedInUser.getInstance().user == null ? "" : LoggedInUser
					.getInstance().user.name;
		}
		Cursor c = null;
		String selection;
		String selectionArgs[] = null;
		// A blank or whitespace-only query skips the text filter and lists all of the owner's
		// rows.
		if (query != null && query.trim().length() > 0) {
			String[] args1 = new String[] {
					PersonInfoTable.FIRST_NAME.getCOLUMN_NAME(),
					PersonInfoTable.LAST_NAME.getCOLUMN_NAME(),
					PersonInfoTable.CITY.getCOLUMN_NAME(),
					PersonInfoTable.ADDRESS.getCOLUMN_NAME(),
					PersonInfoTable.MAIN_LOCK.getCOLUMN_NAME() };
			StringBuilder sb = new StringBuilder();
			// Produces "c1 LIKE ? OR ... OR c5 LIKE ?" twice, giving ten placeholders for the five
			// searched columns, with the owner test ANDed after them.
			sb.append(TextUtils.join(" LIKE ? OR ", args1));
			sb.append(" LIKE ? OR ");
			sb.append(TextUtils.join(" LIKE ? OR ", args1));
			sb.append(" LIKE ? ");
			selection = "(" + sb.toString() + ") AND "
					+ PersonInfoTable.OWNER.getCOLUMN_NAME() + "="
					+ DatabaseUtils.sqlEscapeString(owner);
			// Ten arguments are filled in strides of five, each set to query + "%" for a prefix
			// match. For example, "An" matches a first name starting with "An". A "%" or "_"
			// inside the query also acts as a LIKE wildcard.
			selectionArgs = new String[2 * args1.length];
			for (int j = 0; j < selectionArgs.length; j += 5) {
				selectionArgs[j] = query + '%';
				selectionArgs[j + 1] = query + '%';
				selectionArgs[j + 2] = query + '%';
				selectionArgs[j + 3] = query + '%';
				selectionArgs[j + 4] = query + '%';
			}

		} else {
			selection = PersonInfoTable.OWNER.getCOLUMN_NAME() + "="
					+ DatabaseUtils.sqlEscapeString(owner);
			selectionArgs = null;
		}
		// These are the columns the suggestion cursor exposes. The projection map below turns each
		// one into an SQL expression.
		String columns[] = new String[] { "_id", "suggest_text_1",
				"suggest_text_2", "suggest_intent_data_id", "suggest_icon_1" };

		// The search suggestion columns are provided through aliases
		SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
		Map<String, String> projectionMap = new HashMap<String, String>();
		// Builds the name column from first and last name joined by a space, and the second text
		// column from address and city joined by ", ".
		projectionMap
				.put(SearchManager.SUGGEST_COLUMN_TEXT_1, "("
						+ PersonInfoTable.FIRST_NAME.getCOLUMN_NAME() +
						" || \" \" || "
						+ PersonInfoTable.LAST_NAME.getCOLUMN_NAME()
						+ ") AS "
						+ SearchManager.SUGGEST_COLUMN_TEXT_1);
		projectionMap.put(SearchManager.SUGGEST_COLUMN_TEXT_2, PersonInfoTable.ADDRESS
				.getCOLUMN_NAME()
				+ " || \", \" || "
				+ PersonInfoTable.CITY.getCOLUMN_NAME()
				+ " AS "
				+ SearchManager.SUGGEST_COLUMN_TEXT_2);
		// The row id fills both _id and the intent data id, so a picked suggestion carries the
		// person's row id.
		projectionMap.put("_id", "rowid AS _id");
		projectionMap.put(SearchManager.SUGGEST_COLUMN_INTENT_DATA_ID,
				"rowid AS " + SearchManager.SUGGEST_COLUMN_INTENT_DATA_ID);
		projectionMap.put(SearchManager.SUGGEST_COLUMN_SHORTCUT_ID, "rowid AS "
				+ SearchManager.SUGGEST_COLUMN_SHORTCUT_ID);
		projectionMap.put(SearchManager.SUGGEST_COLUMN_ICON_1, PersonInfoTable.MAIN_LOCK
				.getCOLUMN_NAME() + " AS " + SearchManager.SUGGEST_COLUMN_ICON_1);
		queryBuilder.setTables(PersonInfoTable.TABLE_NAME);
		queryBuilder.setProjectionMap(projectionMap);
		SQLiteDatabase db = openDataBase();
		// Results are sorted by first name, then last name, then server id.
		c = queryBuilder.query(db, columns, selection, selectionArgs,
				PersonInfoTable.FIRST_NAME.getCOLUMN_NAME() + ","
						+ PersonInfoTable.LAST_NAME.getCOLUMN_NAME() + ","
						+ PersonInfoTable.SERVER_ID.getCOLUMN_NAME(), null, null);

		MatrixCursor mCursor = null;

		// An empty result is replaced by a single row holding an id of -1 and the "no matching
		// consumer" text.
		if (c.getCount() == 0) {
			// No consumers found.
			c.close();
			mCursor = new MatrixCursor(columns, 1);
			mCursor.addRow(new Object[] { Integer.valueOf(-1),
					mCtx.getString(R.string.no_matching_consumer_found), "",
					Integer.valueOf(-1) });
		} else {
			// The rows are copied into a MatrixCursor so the icon column can hold a resource URI
			// instead of the stored flag.
			mCursor = new MatrixCursor(columns);

			while (c.moveToNext()) {
				Vector<String> columnValues = new Vector<String>();
				for (int col = 0; col < columns.length; col++)
					if (columns[col].compareTo(SearchManager.SUGGEST_COLUMN_ICON_1) == 0) {
						if (c.getInt(c.getColumnIndexOrThrow(columns[col])) > 0) {
							// Lock.
							int rId = R.drawable.userwithlock;
							String resId = "android.resource://se.evvitor.sttmobile/"
									+ rId;
							columnValues.add(resId);
						} else {
							// No lock.
							int rId = R.drawable.usernew;
							String resId = "android.resource://se.evvitor.sttmobile/"
									+ rId;
							columnValues.add(resId);
						}
					} else {
						String colValue = c.getString(c
								.getColumnIndexOrThrow(columns[col]));
						columnValues.add(colValue);
					}
				mCursor.addRow((Vector<String>) columnValues);
			}
			c.close();
		}
		return mCursor;
	}

	// Thou shalt close the Cursor!
	public Cursor getPersonInfoCursorByRfid(String rfid) {
		if (owner.length() <= 0) {
			owner = LoggedInUser.getInstance().user == null ? ""
					: LoggedInUser.getInstance().user.name;
		}
		// Matches the exact stored RFID for the current owner. Stored values are lower case, and
		// the argument is compared as given.
		String selection = PersonInfoTable.RFID.getCOLUMN_NAME() + " = ? AND "
				+ PersonInfoTable.OWNER.getCOLUMN_NAME() + "="
				+ DatabaseUtils.sqlEscapeString(owner);
		String[] selectionArgs = { rfid };
		SQLiteDatabase db = openDataBase();
		Cursor c = db.query(PersonInfoTable.TABLE_NAME, null, selection,
				selectionArgs, null, null, null);
		return c;

	}

	/**
	 * Like the other lookups, this returns an open cursor over every column of the matching rows.
	 * The caller must close it.
	 */
	public Cursor getPersonInfoCursorByServerId(String serverId) {
		if (owner.length() <= 0) {
			owner = LoggedInUser.getInstance().user == null ? ""
					: LoggedInUser.getInstance().user.name;
		}
		String selection = PersonInfoTable.SERVER_ID.getCOLUMN_NAME()
				+ " = ? AND " + PersonInfoTable.OWNER.getCOLUMN_NAME() + "="
				+ DatabaseUtils.sqlEscapeString(owner);
		String[] selectionArgs = { serverId };
		SQLiteDatabase db = openDataBase();
		Cursor c = db.query(PersonInfoTable.TABLE_NAME, null, selection,
				selectionArgs, null, null, null);
		return c;
	}

	public Cursor getPersonInfoCursorBySsn(String ssn) {
		if (owner.length() <= 0) {
			owner = LoggedInUser.getInstance().user == null ? ""
					: LoggedInUser.getInstance().user.name;
		}
		String selection = PersonInfoTable.SSN.getCOLUMN_NAME() + " = ? AND "
				+ PersonInfoTable.OWNER.getCOLUMN_NAME() + "="
				+ DatabaseUtils.sqlEscapeString(owner);
		String[] selectionArgs = { ssn };
		SQLiteDatabase db = openDataBase();
		Cursor c = db.query(PersonInfoTable.TABLE_NAME, null, selection,
				selectionArgs, null, null, null);
		return c;
	}

	public Cursor getPersonInfoCursorByRowId(String rowId) {
		if (owner.length() <= 0) {
			owner = LoggedInUser.getInstance().user == null ? ""
					: LoggedInUser.getInstance().user.name;
		}
		// Matches the ID column as text against rowId, limited to the current owner.
		String selection = PersonInfoTable.ID.getCOLUMN_NAME() + " = ? AND "
				+ PersonInfoTable.OWNER.getCOLUMN_NAME() + "="
				+ DatabaseUtils.sqlEscapeString(owner);
		String[] selectionArgs = { rowId };
		SQLiteDatabase db = openDataBase();
		Cursor c = db.query(PersonInfoTable.TABLE_NAME, null, selection,
				selectionArgs, null, null, null);
		return c;
	}

	public Cursor getPersonInfoCursorByAlarmCode(String alarmCode) {
		if (owner.length() <= 0) {
			owner = LoggedInUser.getInstance().user == null ? ""
					: LoggedInUser.getInstance().user.name;
		}
		String selection = PersonInfoTable.ALARM_CODE.getCOLUMN_NAME()
				+ " = ? AND " + PersonInfoTable.OWNER.getCOLUMN_NAME() + "="
				+ DatabaseUtils.sqlEscapeString(owner);
		String[] selectionArgs = { alarmCode };
		SQLiteDatabase db = openDataBase();
		Cursor c = db.query(PersonInfoTable.TABLE_NAME, null, selection,
				selectionArgs, null, null, null);
		return c;
	}

	/**
	 * A non-empty SSN takes precedence. Otherwise the second argument is matched against the
	 * server id column, not the ID column.
	 */
	public Cursor getPersonInfoCursorByIds(String ssn, String rowId) {
		if (ssn != null && ssn.length() > 0)
			return getPersonInfoCursorBySsn(ssn);
		return getPersonInfoCursorByServerId(rowId);
	}

	public Cursor getAllPersonInfo() {

		if (owner.length() <= 0) {
			owner = LoggedInUser.getInstance().user == null ? ""
					: LoggedInUser.getInstance().user.name;
		}

		if (owner.length() <= 0) {
			owner = LoggedInUser.getInstance().user == null ? ""
					: LoggedInUser.getInstance().user.name;
		}

		// Groups by server id, so the cursor holds one row per distinct server id for the owner.
		String selection = PersonInfoTable.OWNER.getCOLUMN_NAME() + "= ?";
		String selectionArgs[] = { owner };
		SQLiteDatabase db = openDataBase();
		Cursor c = db.query(PersonInfoTable.TABLE_NAME, null, selection,
				selectionArgs, PersonInfoTable.SERVER_ID.getCOLUMN_NAME(),
				null, null);
		return c;
	}

	public Cursor getAllPersonInfoByLastName() {

		if (owner.length() <= 0) {
			owner = LoggedInUser.getInstance().user == null ? ""
					: LoggedInUser.getInstance().user.name;
		}

		if (owner.length() <= 0) {
			owner = LoggedInUser.getInstance().user == null ? ""
					: LoggedInUser.getInstance().user.name;
		}

		String selection = PersonInfoTable.OWNER.getCOLUMN_NAME() + "= ?";
		String selectionArgs[] = { owner };
		SQLiteDatabase db = openDataBase();
		// Same grouping as getAllPersonInfo, but sorted by last name.
		Cursor c = db.query(PersonInfoTable.TABLE_NAME, null, selection,
				selectionArgs, PersonInfoTable.SERVER_ID.getCOLUMN_NAME(),
				null, PersonInfoTable.LAST_NAME.getCOLUMN_NAME());
		return c;
	}
	
	public Cursor getPersonInfoCursorByLock() 
	{
		if (owner.length() <= 0) {
			owner = LoggedInUser.getInstance().user == null ? ""
					: LoggedInUser.getInstance().user.name;
		}
		
		
		// Matches rows whose main-lock flag is stored as "1", one per server id, for the current
		// owner.
		String selection = PersonInfoTable.MAIN_LOCK.getCOLUMN_NAME() + " = ? AND "+ PersonInfoTable.OWNER.getCOLUMN_NAME()+ "= ?";		
		String selectionAaguments[]={"1",owner};
		SQLiteDatabase db = openDataBase();
		Cursor c = db.query(PersonInfoTable.TABLE_NAME, null, selection,selectionAaguments, PersonInfoTable.SERVER_ID.getCOLUMN_NAME(), null, null);
		
		return c;
		
	}

	/**
	 * Moves to the first row before reading, and returns null for an empty cursor.
	 */
	public static ServiceConsumer getPersonInfoFromCursor(Cursor c) {
		return getPersonInfoFromCursor(c, true);
	}

	/**
	 * Reads every row into a ServiceConsumer. An empty cursor is closed and null is returned. A
	 * non-empty cursor is left open after the last row for the caller to close.
	 */
	public Vector<ServiceConsumer> getUsers(Cursor c) {
		Vector<ServiceConsumer> v = new Vector<ServiceConsumer>();
		if (c.getCount() > 0) {
			c.moveToFirst();

			while (!c.isAfterLast()) {
				ServiceConsumer pi = new ServiceConsumer();
				pi.ssn = getCursorString(c, PersonInfoTable.SSN);
				pi.alarmCode = getCursorString(c, PersonInfoTable.ALARM_CODE);
				pi.rfid = getCursorString(c, PersonInfoTable.RFID);
				pi.firstName = getCursorString(c, PersonInfoTable.FIRST_NAME);
				pi.lastName = getCursorString(c, PersonInfoTable.LAST_NAME);
				pi.address = getCursorString(c, PersonInfoTable.ADDRESS);
				pi.zipCode = getCursorString(c, PersonInfoTable.ZIP_CODE);
				pi.city = getCursorString(c, PersonInfoTable.CITY);
				pi.phoneNo = getCursorString(c, PersonInfoTable.PHONE_NO);
				pi.keyInfo = getCursorString(c, PersonInfoTable.KEY_INFO);
				pi.doorCode = getCursorString(c, PersonInfoTable.DOOR_CODE);
				pi.importantNotes = getCursorString(c,
						PersonInfoTable.IMPORTANT_NOTES);
				pi.routeDescription = getCursorString(c,
						PersonInfoTable.ROUTE_DESC);
				// The ID, lock value and show-all-services columns are parsed with
				// Integer.parseInt, so an empty or non-numeric cell throws NumberFormatException.
				pi.id = Integer.parseInt(getCursorString(c, PersonInfoTable.ID));
				pi.serverId = getCursorString(c, PersonInfoTable.SERVER_ID);
				pi.deleteProtected = getCursorBoolean(c,
						PersonInfoTable.REMOVE_PROTECTED);
				pi.delete = getCursorBoolean(c, PersonInfoTable.DELETE_NAME);
				pi.deleteDate = getCursorDate(c, PersonInfoTable.DELETE_DATE);
				pi.mainLock = getCursorBoolean(c, PersonInfoTable.MAIN_LOCK);
				pi.mainLockValue = Integer.parseInt(getCursorString(c,
						PersonInfoTable.LOCK_VALUE));
				String relatives = getCursorString(c,
						PersonInfoTable.RELATIVES_INFO);
				pi.relatives = getVectorRelatives(relatives);
				pi.hasNotes = getCursorBoolean(c, PersonInfoTable.HAS_NOTES);
				pi.showAllServices = Integer.parseInt(getCursorString(c,
						PersonInfoTable.SHOW_ALLSERVICES));
				String grantedServiceIds = getCursorString(c,
						PersonInfoTable.GRANTED_SERVICES);
				pi.grantedServicesId = getGrantedServiceIDVector(grantedServiceIds);
				v.add(pi);
				c.moveToNext();
			}

		} else {
			c.close();
			v = null;
		}
		return v;
	}

	/**
	 * With moveToFirst false, it reads whatever row the cursor is already on. That lets callers
	 * walk a cursor themselves, but the cursor must be positioned on a valid row.
	 */
	public static ServiceConsumer getPersonInfoFromCursor(Cursor c,
			boolean moveToFirst) {
		ServiceConsumer pi = null;
		if (!moveToFirst || c.moveToFirst()) {
			pi = new ServiceConsumer();
			pi.ssn = getCursorString(c, PersonInfoTable.SSN);
			pi.alarmCode = getCursorString(c, PersonInfoTable.ALARM_CODE);
			pi.rfid = getCursorString(c, PersonInfoTable.RFID);
			pi.firstName = getCursorString(c, PersonInfoTable.FIRST_NAME);
			pi.lastName = getCursorString(c, PersonInfoTable.LAST_NAME);
			pi.address = getCursorString(c, PersonInfoTable.ADDRESS);
			pi.zipCode = getCursorString(c, PersonInfoTable.ZIP_CODE);
			pi.city = getCursorString(c, PersonInfoTable.CITY);
			pi.phoneNo = getCursorString(c, PersonInfoTable.PHONE_NO);
			pi.keyInfo = getCursorString(c, PersonInfoTable.KEY_INFO);
			pi.doorCode = getCursorString(c, PersonInfoTable.DOOR_CODE);
			pi.importantNotes = getCursorString(c,
					PersonInfoTable.IMPORTANT_NOTES);
			pi.routeDescription = getCursorString(c,
					PersonInfoTable.ROUTE_DESC);
			pi.id = Integer.parseInt(getCursorString(c, PersonInfoTable.ID));
			pi.serverId = getCursorString(c, PersonInfoTable.SERVER_ID);
			pi.deleteProtected = getCursorBoolean(c,
					PersonInfoTable.REMOVE_PROTECTED);
			pi.delete = getCursorBoolean(c, PersonInfoTable.DELETE_NAME);
			pi.deleteDate = getCursorDate(c, PersonInfoTable.DELETE_DATE);
			pi.mainLock = getCursorBoolean(c, PersonInfoTable.MAIN_LOCK);
			pi.mainLockValue = Integer.parseInt(getCursorString(c,
					PersonInfoTable.LOCK_VALUE));
			String relatives = getCursorString(c,
					PersonInfoTable.RELATIVES_INFO);
			pi.relatives = getVectorRelatives(relatives);
			pi.hasNotes = getCursorBoolean(c, PersonInfoTable.HAS_NOTES);
			pi.showAllServices = Integer.parseInt(getCursorString(c,
					PersonInfoTable.SHOW_ALLSERVICES));
			String grantedServiceIds = getCursorString(c,
					PersonInfoTable.GRANTED_SERVICES);
			pi.grantedServicesId = getGrantedServiceIDVector(grantedServiceIds);
		}
		return pi;
	}

	/**
	 * Throws IllegalArgumentException if the cursor has no column with that name, for example a
	 * cursor from searchPersonInfo.
	 */
	public static String getCursorString(Cursor c, PersonInfoTable col) {
		return c.getString(c.getColumnIndexOrThrow(col.getCOLUMN_NAME()));
	}

	/**
	 * Only the exact string "1" is true. A NULL cell throws NullPointerException.
	 */
	public static boolean getCursorBoolean(Cursor c, PersonInfoTable col) {
		return c.getString(c.getColumnIndexOrThrow(col.getCOLUMN_NAME()))
				.equals("1");
	}

	/**
	 * Reverses the insert encoding: "0" gives null, and any other value is treated as epoch
	 * milliseconds. A non-numeric cell throws NumberFormatException.
	 */
	public static Date getCursorDate(Cursor c, PersonInfoTable col) {
		String s = getCursorString(c, col);
		Long l = Long.parseLong(s);
		return l == 0 ? null : new Date(l);
	}

	/**
	 * Encodes each relative as "name,phone;". For example, N1/P1 plus an empty name with P2 gives
	 * "N1,P1;" + INFO_TAG + ",P2;". Empty fields are replaced on the passed objects themselves.
	 * Any exception yields "".
	 */
	private static String getRelatives(Vector<RelativeInfo> relatives) {
		String infoStr = "";
		try {
			if (relatives != null && relatives.size() > 0) {
				
				StringBuilder sbInfoStr = new StringBuilder();
				
				for(RelativeInfo ri : relatives) {
					
					//name or phone should never be empty, but if it is its fixed here
					if (TextUtils.isEmpty(ri.mName)) ri.mName = INFO_TAG;
					// A comma or semicolon inside a name or number splits the field into extra
					// parts when the string is decoded.
					sbInfoStr.append(ri.mName);
					
					//next
					sbInfoStr.append(",");
					
					//name or phone should never be empty, but if it is its fixed here
					if (TextUtils.isEmpty(ri.mPhoneNumber)) {
						ri.mPhoneNumber = INFO_TAG; 
					}					
					sbInfoStr.append(ri.mPhoneNumber);
					
					//next
					sbInfoStr.append(";");
				}	
				
				infoStr = sbInfoStr.toString();
			}
		} catch (Exception e) {
		}
		return infoStr;
	}

	/**
	 * Splits the string on runs of ";" into relatives, and splits each relative on runs of ","
	 * into name and phone. Null or empty input gives null rather than an empty vector.
	 */
	private static Vector<RelativeInfo> getVectorRelatives(String relatives) {
		Vector<RelativeInfo> vRelatives = null;
		String[] relativesSplit = null;
		try {
			if (relatives != null && !TextUtils.isEmpty(relatives)) {

				// we have got relatives
				String delims = "[;]+";
				// String.split drops trailing empty strings, so the final ";" does not produce an
				// empty relative.
				relativesSplit = relatives.split(delims);

				vRelatives = new Vector<RelativeInfo>();
				for (String relative : relativesSplit) {
					// name and phone number of a single relative person
					// -> split by ","
					String delim = "[,]+";
					String[] infoString = relative.split(delim);

					RelativeInfo ri = new RelativeInfo();

					// Only the first two fields are used. A relative with no comma makes index 1
					// throw, and the catch then returns null for the whole list.
					ri.mName = infoString[0];
					if (ri.mName.equals(INFO_TAG)) {
						ri.mName = "";
					}
					ri.mPhoneNumber = infoString[1];
					if (ri.mPhoneNumber.equals(INFO_TAG)) {
						ri.mPhoneNumber = "";
					}

					vRelatives.add(ri);
				}
			}
		} catch (Exception e) {
			vRelatives = null;
		}
		return vRelatives;
	}

	/**
	 * Joins the ids with a ";" after each one. For example, ["a","b"] gives "a;b;". Null or empty
	 * input gives "".
	 */
	private static String getGrantedServiceIDs(Vector<String> serviceIds) {
		String serviceIdsStr = "";
		try {
			if (serviceIds != null && serviceIds.size() > 0) {
				StringBuilder sbServiceIdsStr = new StringBuilder();
				for (String svcId : serviceIds) {
					sbServiceIdsStr.append(svcId);

					// next
					sbServiceIdsStr.append(";");
				}

				serviceIdsStr = sbServiceIdsStr.toString();
			}
		} catch (Exception e) {
		}
		return serviceIdsStr;
	}

	/**
	 * Reverses getGrantedServiceIDs. For example, "a;b;" gives [a, b], because the trailing empty
	 * part is dropped. Null or empty input gives null, not an empty vector.
	 */
	private static Vector<String> getGrantedServiceIDVector(String serviceIds) {
		Vector<String> vServiceIds = null;
		String[] serviceIdSplit = null;
		try {
			if (!TextUtils.isEmpty(serviceIds)) {
				String delims = "[;]+";
				serviceIdSplit = serviceIds.split(delims);

				vServiceIds = new Vector<String>();
				Collections.addAll(vServiceIds, serviceIdSplit);

			}
		} catch (Exception e) {
			vServiceIds = null;
		}
		return vServiceIds;
	}

}
