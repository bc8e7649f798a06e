/*
 * Stores CommonVisit objects in an SQLite table, scoped to an owner name taken from the session
 * user or, failing that, from loadUser. storeVisit opens a transaction and hands a compiled INSERT
 * statement to bindVisit, which updates the existing row for a visit that has an id and otherwise
 * inserts one and writes the new row id back into the visit. Lists of services and patients are
 * flattened into "##"- and "@@"-separated strings, and readVisit splits them again, resolving
 * patients through PersonInfoStore. The query methods filter by status and owner, and the delete
 * methods remove rows by status and end time.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Vector;

import se.evvitor.sttmobile.data.Service;
import se.evvitor.sttmobile.data.ServiceConsumer;
import se.evvitor.sttmobile.data.User;
import se.evvitor.sttmobile.storage.schema.CommonVisitTable;
import se.evvitor.sttmobile.visit.CommonVisit;

public class VisitStorage extends LocalDatabase {

	private final Context context;

	private final SttMobileDbHelper dbHelper;

	/**
	 * Cached connection used only by getDatabase2; it stays null until that method first runs.
	 */
	private SQLiteDatabase database3 = null;

	private static final String logTag = VisitStorage.class.getSimpleName();

	/**
	 * Written into every stored row and used as a filter by the query methods, so visits of other
	 * owners stay invisible.
	 */
	private String ownerName;

	/**
	 * Reused for every insert, but bindVisit puts every column key again on each call, so values
	 * from a previous visit are always replaced.
	 */
	@SuppressWarnings("rawtypes")
	private final LinkedHashMap pendingValues = new LinkedHashMap();

	/**
	 * The session user wins only when it has a non-empty name; otherwise loadUser supplies the
	 * owner.
	 */
	public VisitStorage(Context ctx) {
		super();
		context = ctx;
		dbHelper = getHelper(context);
		User usr = UserSession.getInstance().user;
		if (usr != null && !TextUtils.isEmpty(usr.name)) {
			ownerName = usr.name;
		} else {
			usr = loadUser(context);
			ownerName = usr.name;
		}
	}


	/**
	 * The branch is chosen by cv.id: a value of 0 or more means the row exists and is updated
	 * through ContentValues, and a negative value means a new row is inserted through the compiled
	 * statement.
	 */
	private void bindVisit(CommonVisit cv, SQLiteStatement cursor) {

		// This branch writes through getDatabase rather than through the statement, which stays
		// unused here.
		if (cv.id >= 0) {
			MessageLog.log("Update status to " + cv.status + " for id " + cv.id);
			ContentValues values = new ContentValues();
			values.put(CommonVisitTable.SERVER_ID.getCOLUMN_NAME(), cv.serverId);
			values.put(CommonVisitTable.NAME.getCOLUMN_NAME(), cv.name);
			// A null time is stored as "0", which getDateColumn turns back into null when reading.
			values.put(CommonVisitTable.START_TIME.getCOLUMN_NAME(), cv.startTime == null ? "0" : "" + cv.startTime.getTime());
			values.put(CommonVisitTable.END_TIME.getCOLUMN_NAME(), cv.endTime == null ? "0" : "" + cv.endTime.getTime());
			values.put(CommonVisitTable.OPERATOR.getCOLUMN_NAME(), cv.operator);
			values.put(CommonVisitTable.OWNER.getCOLUMN_NAME(), ownerName);
			values.put(CommonVisitTable.EXCEPTION_GUID.getCOLUMN_NAME(), cv.exceptionGuid);
			values.put(CommonVisitTable.DESCRIPTION.getCOLUMN_NAME(), cv.description);

			if (cv.started) {
				values.put(CommonVisitTable.STARTED.getCOLUMN_NAME(), 1);
			} else {
				values.put(CommonVisitTable.STARTED.getCOLUMN_NAME(), 0);
			}
			// Store performed services as "id##name##type@@" entries
			if (cv.performedServices == null || cv.performedServices.size() == 0) {
				values.put(CommonVisitTable.PERFORMED_SERVICES.getCOLUMN_NAME(), "");
			} else {
				// For example, services with ids 7 and 9 become "7##Wash##A@@9##Cook##B@@".
				StringBuilder performedServicesBuilder = new StringBuilder();
				for (int i = 0; i < cv.performedServices.size(); i++) {
					Service performedService = (Service) cv.performedServices.get(i);
					performedServicesBuilder.append(performedService.id + "##" + performedService.name + "##"
							+ performedService.type + "@@");
				}
				values.put(CommonVisitTable.PERFORMED_SERVICES.getCOLUMN_NAME(), performedServicesBuilder.toString());
			}

			// Store patients as "id##serverId##ssn@@" entries
			if (cv.patiensArray == null || cv.patiensArray.size() == 0) {
				values.put(CommonVisitTable.PATIENS.getCOLUMN_NAME(), "");
			} else {
				StringBuilder patientsBuilder = new StringBuilder();
				for (int i = 0; i < cv.patiensArray.size(); i++) {
					ServiceConsumer p = (ServiceConsumer) cv.patiensArray.get(i);
					// Null patients are skipped in this branch, so they leave no empty entry in
					// the string.
					if (p != null)
						patientsBuilder.append(p.id + "##" + p.serverId + "##" + p.ssn + "@@");
				}
				values.put(CommonVisitTable.PATIENS.getCOLUMN_NAME(), patientsBuilder.toString());

			}
			values.put(CommonVisitTable.STATUS.getCOLUMN_NAME(), "" + cv.status);

			// The id is a long pasted into the clause, so no quoting is needed.
			String where = CommonVisitTable.ID.COLUMN_NAME + "=" + cv.id;

			// A result of zero rows is only logged; no insert follows, so a visit whose row is
			// missing stays unsaved.
			int rows = getDatabase().update(CommonVisitTable.TABLE_NAME, values, "" + where, null);
			if (rows <= 0) {
				MessageLog.log("insertVisitInfo: No row updated for id: " + cv.id);
			}

		} else {

			// Every value is kept as a string because the statement binds everything with
			// bindString below.
			pendingValues.put(CommonVisitTable.SERVER_ID.getCOLUMN_NAME(), cv.serverId);
			pendingValues.put(CommonVisitTable.NAME.getCOLUMN_NAME(), cv.name);
			// Wrapping the null-time choice in "" + (...) makes both outcomes strings, as the
			// later cast to String requires.
			pendingValues.put(CommonVisitTable.START_TIME.getCOLUMN_NAME(), "" + (cv.startTime == null ? "0" : "" + cv.startTime.getTime()));
			pendingValues.put(CommonVisitTable.END_TIME.getCOLUMN_NAME(), "" + (cv.endTime == null ? "0" : "" + cv.endTime.getTime()));
			pendingValues.put(CommonVisitTable.OPERATOR.getCOLUMN_NAME(), cv.operator);
			pendingValues.put(CommonVisitTable.OWNER.getCOLUMN_NAME(), ownerName);
			pendingValues.put(CommonVisitTable.EXCEPTION_GUID.getCOLUMN_NAME(), cv.exceptionGuid);
			pendingValues.put(CommonVisitTable.DESCRIPTION.getCOLUMN_NAME(), cv.description);

			// Store performed services
			if (cv.performedServices == null || cv.performedServices.size() == 0) {
				pendingValues.put(CommonVisitTable.PERFORMED_SERVICES.getCOLUMN_NAME(), "");
			} else {
				StringBuilder performedServicesBuilder = new StringBuilder();
				for (int i = 0; i < cv.performedServices.size(); i++) {
					Service performedService = (Service) cv.performedServices.get(i);
					performedServicesBuilder.append(performedService.id + "##" + performedService.name + "##"
							+ performedService.type + "@@");
				}
				pendingValues.put(CommonVisitTable.PERFORMED_SERVICES.getCOLUMN_NAME(), performedServicesBuilder.toString());
			}

			// Store patients
			if (cv.patiensArray == null || cv.patiensArray.size() == 0) {
				pendingValues.put(CommonVisitTable.PATIENS.getCOLUMN_NAME(), "");
			} else {
				StringBuilder patientsBuilder = new StringBuilder();
				for (int i = 0; i < cv.patiensArray.size(); i++) {
					ServiceConsumer p = (ServiceConsumer) cv.patiensArray.get(i);
					// This loop has no null check, so a null patient throws here and storeVisit
					// logs the failure.
					patientsBuilder.append(p.id + "##" + p.serverId + "##" + p.ssn + "@@");
				}
				pendingValues.put(CommonVisitTable.PATIENS.getCOLUMN_NAME(), patientsBuilder.toString());
			}
			if (cv.started) {
				pendingValues.put(CommonVisitTable.STARTED.getCOLUMN_NAME(), "1");
			} else {
				pendingValues.put(CommonVisitTable.STARTED.getCOLUMN_NAME(), "0");
			}

			pendingValues.put(CommonVisitTable.STATUS.getCOLUMN_NAME(), "" + cv.status);

			// Clears any values left from an earlier execution of the same statement.
			cursor.clearBindings();

			// Bind every column except the first (the id) in table order
			int i = 1;
			// Bind index i starts at 1 because SQLite parameters are 1-based, and skipping
			// COLUMNS[0] matches the column list storeVisit built, so the nth remaining column
			// fills the nth "?".
			for (String column : Arrays.asList(CommonVisitTable.COLUMNS).subList(1, CommonVisitTable.COLUMNS.length)) {
				String value = (String) pendingValues.get(column);
				// Columns missing from the map, or mapped to null, are stored as empty strings.
				if (value == null) {
					value = "";
				}
				cursor.bindString(i++, value);
			}

			// executeInsert returns the new row id, so the caller's visit takes the update branch
			// on its next store.
			cv.id = cursor.executeInsert();
		}
	}


	/**
	 * Opens a writable connection on first use and reopens it when a previous one has been closed.
	 */
	private SQLiteDatabase getDatabase2() {
		if (database3 == null) {
			database3 = dbHelper.getWritableDatabase();
		} else {
			if (!database3.isOpen()) {
				database3 = dbHelper.getWritableDatabase();
			} else {
				if (database3.isOpen()) {
				}
			}
		}
		return database3;
	}

	private void reopenDatabase() {
		getDatabase();
	}

	/**
	 * Any exception, including one from bindVisit, is logged and swallowed, so the caller cannot
	 * tell whether the visit was saved.
	 */
	public final void storeVisit(CommonVisit cv) {
		try {
			SQLiteDatabase database = getDatabase();

			// With COLUMNS id, a, b, c this yields "INSERT INTO table (a,b,c) values (?,?,?)",
			// leaving the id to SQLite.
			List columns = Arrays.asList(CommonVisitTable.COLUMNS).subList(1, CommonVisitTable.COLUMNS.length);
			String[] placeholders = new String[columns.size()];
			for (int i = 0; i < placeholders.length; i++) {
				placeholders[i] = "?";
			}
			SQLiteStatement cursor = database
					.compileStatement("INSERT INTO " + CommonVisitTable.TABLE_NAME + " (" +
							TextUtils.join(",", columns)
							+ ") values (" +
							TextUtils.join(",", placeholders) + ")"
					);

			// The transaction commits only when bindVisit returns normally, because
			// setTransactionSuccessful runs after it.
			database.beginTransaction();
			MessageLog.log("Started transaction STORE Visit");
			try {
				bindVisit(cv, cursor);
				database.setTransactionSuccessful();
			} finally {
				// Ending the transaction, closing the statement and closing the database all run
				// even on failure, so the connection must be reopened before the next use.
				database.endTransaction();
				cursor.close();
				database.close();
			}
		} catch (Exception ex) {
			MessageLog.logError("Failed to save visit", ex);
		}

	}

	/**
	 * A date at or before the epoch skips the deletion entirely.
	 */
	public final void deleteVisitsBefore(Date date) {
		try {
			if (date.getTime() > 0) {
				// Rows with status 0 are deleted regardless of date, and rows with status 3 only
				// when their end time is before the cutoff.
				int rows = getDatabase().delete(CommonVisitTable.TABLE_NAME, CommonVisitTable.STATUS.COLUMN_NAME + "=0 OR (" + CommonVisitTable.STATUS.COLUMN_NAME + "=3 AND " + CommonVisitTable.END_TIME.COLUMN_NAME + "<" + date.getTime() + ")", null);
				MessageLog.log("VisitStorage: Removed " + rows + " rows from db");
			}
		} catch (SQLException e) {
			MessageLog.logError("Failed to delete old visits.", e);
		}


	}

	/**
	 * The "1" clause matches every row, so the whole visit table is emptied.
	 */
	private void deleteAllLocks() {
		try {
			getDatabase().delete(CommonVisitTable.TABLE_NAME, "1", null);
		} catch (SQLException e) {
			Log.d(logTag, "Failed to delete lock info. " + e.getMessage());
		}
	}

	/**
	 * Keeps only rows whose status is 1 and removes all others.
	 */
	private void deleteVisitsNotOngoing() {
		try {
			MessageLog.log("deleteAllVisitsExceptOngoing size: " + getDatabase().delete(CommonVisitTable.TABLE_NAME, CommonVisitTable.STATUS + "<>1", null));
		} catch (SQLException e) {
			Log.d(logTag, "Failed to delete lock info. " + e.getMessage());
		}
	}

	/**
	 * Removes only rows whose status is 0.
	 */
	private void deleteFinishedVisits() {
		try {
			MessageLog.log("deleteAllVisitsExceptOngoing size: " + getDatabase().delete(CommonVisitTable.TABLE_NAME, CommonVisitTable.STATUS + "=0", null));
		} catch (SQLException e) {
			Log.d(logTag, "Failed to delete lock info. " + e.getMessage());
		}
	}

	/**
	 * The loop runs exactly once, so the clause has one placeholder and status[0] supplies its
	 * value; the owner name has each single quote doubled, so O'Neil becomes 'O''Neil'. Results
	 * come newest start time first.
	 */
	public final Cursor queryVisitsByStatus(String[] status) {
		String where = "(";
		for (int i = 0; i <= 0; i++) {
			where += CommonVisitTable.STATUS.getCOLUMN_NAME() + " = ?";
		}
		where += ") AND " + CommonVisitTable.OWNER.getCOLUMN_NAME() + "='" + String.valueOf(ownerName).replace("'", "''") + "'";
		return getDatabase().query(CommonVisitTable.TABLE_NAME, null, where, status, null, null,
				CommonVisitTable.START_TIME + " DESC");
	}

	/**
	 * Same owner filter as queryVisitsByStatus, but ordered by end time, newest first.
	 */
	private Cursor queryVisitsByStatusOrderByEnd(String[] status) {
		String where = CommonVisitTable.STATUS.getCOLUMN_NAME() + " = ? " + " AND " + CommonVisitTable.OWNER.getCOLUMN_NAME() + "='" + String.valueOf(ownerName).replace("'", "''") + "'";
		return getDatabase().query(CommonVisitTable.TABLE_NAME, null, where, status, null, null, CommonVisitTable.END_TIME + " DESC");
	}

	/**
	 * Reads the row the cursor is currently on, so the caller must move it first; an empty cursor
	 * gives null.
	 */
	public final CommonVisit readVisit(Cursor cursor) {
		CommonVisit v = null;
		if (cursor.getCount() > 0) {

			v = new CommonVisit();
			v.serverId = getStringColumn(cursor, CommonVisitTable.SERVER_ID);
			v.name = getStringColumn(cursor, CommonVisitTable.NAME);
			v.startTime = getDateColumn(cursor, CommonVisitTable.START_TIME);
			v.endTime = getDateColumn(cursor, CommonVisitTable.END_TIME);
			// parseInt throws on a null or non-numeric status, and the exception reaches the
			// caller.
			v.status = Integer.parseInt(getStringColumn(cursor, CommonVisitTable.STATUS));
			v.operator = getStringColumn(cursor, CommonVisitTable.OPERATOR);
			v.id = Long.parseLong(getStringColumn(cursor, CommonVisitTable.ID));
			// Only an exact 1 counts as started; the insert path stores "1" or "0".
			v.started = cursor.getInt(cursor.getColumnIndexOrThrow(CommonVisitTable.STARTED.getCOLUMN_NAME())) == 1;
			v.owner = getStringColumn(cursor, CommonVisitTable.OWNER);
			v.exceptionGuid = getStringColumn(cursor, CommonVisitTable.EXCEPTION_GUID);
			v.description = getStringColumn(cursor, CommonVisitTable.DESCRIPTION);
			// Read performed services
			String performedServicesString = getStringColumn(cursor, CommonVisitTable.PERFORMED_SERVICES);

			try {
                String[] performedServiceEntries;
                ArrayList tmp;
				tmp = new ArrayList();
				// An empty string splits into one empty entry, which the length check skips, so no
				// services gives an empty list.
				performedServiceEntries = performedServicesString.split("@@");
				Service ps;
				for (int i = 0; i < performedServiceEntries.length; i++) {
					if (performedServiceEntries[i].length() > 0) {
						String[] serviceData = performedServiceEntries[i].split("##");
						if (serviceData.length > 0) {
							ps = new Service();
							ps.id = serviceData[0];
							if (serviceData.length >= 2) {
								ps.name = serviceData[1];
							}
							if (serviceData.length >= 3) {
								ps.type = serviceData[2];
							}
							// A fourth field, when present, sets serviceType through parseBoolean,
							// where any text other than "true" in any case gives false.
							if (serviceData.length >= 4) {
								ps.serviceType = Boolean.parseBoolean(serviceData[3]);
							}
							tmp.add(ps);
						}
					}
				}
				v.performedServices = tmp;
			} catch (Exception ex) {
				ex.printStackTrace();

			}
			// Read patients, looked up by their server id
			PersonInfoStore ss = new PersonInfoStore(context);
			String patiensstring = getStringColumn(cursor, CommonVisitTable.PATIENS);
			try {
                String[] patientEntries;
                Vector tmp;
				tmp = new Vector();
				// For example, "3##S12##x@@" yields one entry, and S12 is looked up by server id.
				patientEntries = patiensstring.split("@@");
				for (int i = 0; i < patientEntries.length; i++) {
					if (patientEntries[i].length() > 0) {
						String[] serviceConsumerData = patientEntries[i].split("##");

						if (serviceConsumerData.length > 0) {
							ServiceConsumer p = new ServiceConsumer();
							// This reassigns the method's cursor parameter to the lookup cursor,
							// which is closed right after; the visit row is not read again after
							// this point.
							cursor = ss.findByServerId(serviceConsumerData[1]);
							p = PersonInfoStore.consumerFromCursor(cursor);
							cursor.close();

							if (p != null) {
								tmp.add(p);
							}
						}
					}
				}
				// Patients the store cannot resolve are dropped; an entry with no second field
				// throws, and the catch below leaves patiensArray unset.
				v.patiensArray = tmp;
			} catch (Exception ex) {
				ex.printStackTrace();

			}
		}
		return v;
	}

	/**
	 * Treats 1 as true and any other integer as false.
	 */
	private static boolean getBooleanColumn(Cursor cursor, CommonVisitTable column) {
		return cursor.getInt(cursor.getColumnIndexOrThrow(column.getCOLUMN_NAME())) == 1;
	}

	private static String getStringColumn(Cursor c, CommonVisitTable column) {
		String s = c.getString(c.getColumnIndexOrThrow(column.getCOLUMN_NAME()));
		return s;
	}

	/**
	 * Stored values are millisecond strings, where "0" means no time and gives null; a null or
	 * non-numeric value makes parseLong throw.
	 */
	private static Date getDateColumn(Cursor cursor, CommonVisitTable column) {
		String dateString = getStringColumn(cursor, column);
		Long l = Long.parseLong(dateString);
		if (l == 0) {
			return null;
		} else {
			return new Date(l);
		}
	}

}
