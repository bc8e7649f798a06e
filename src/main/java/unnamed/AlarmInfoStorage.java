/*
 * Stores Alarm objects in the local SQLite alarm table for the logged-in owner and rebuilds them
 * from query cursors. save builds an "INSERT OR REPLACE" statement over every column except the
 * first. bindAlarm then fills the shared columnValues map, after first saving the alarm's service
 * consumer through PersonInfoStore to get its person id, and binds the values in the same column
 * order. The read queries filter on the owner name, escaped with DatabaseUtils. getAlarmFromCursor
 * maps a row back to an Alarm, finding the consumer by SSN first and by alarm code second; dates
 * travel as epoch-millisecond strings.
 */
package unnamed;

import java.io.IOException;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;
import android.util.Log;

import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Vector;

import se.evvitor.sttmobile.data.User;
import se.evvitor.sttmobile.storage.schema.AlarmInfoTable;

public final class AlarmInfoStorage extends LocalDatabase {
	/**
	 * Filled by bindAlarm and read back in column order; every key bindAlarm sets is overwritten
	 * on each call, so the map is reused between saves.
	 */
	private final LinkedHashMap<String, String> columnValues = new LinkedHashMap<String, String>();
	/**
	 * Written into each saved row's OWNER column and used to filter the read queries, so they only
	 * return rows of the user captured at construction.
	 */
	private final String owner;
	private final Context context;
    private SQLiteDatabase database2;
    private SttMobileDbHelper dbHelper;
    private static final String logTag = VisitInfoStorage.class.getSimpleName();


	public AlarmInfoStorage(Context context) {
		this.context = context;
		getHelper(this.context);
		User loggedUser = UserSession.getInstance().user;
		// Falls back to loadUser when the session has no user or the name is empty; the owner is
		// taken from whichever user results, so that user must be non-null.
		if (loggedUser == null || TextUtils.isEmpty(loggedUser.name)){
			loggedUser = loadUser(this.context);
		}
		this.owner = loggedUser.name;
	}
	
	/**
	 * Save the alarm to database so that it can be recovered offline
	 */
	public final void save(Alarm al) {
		try {
			final SQLiteDatabase db = getDatabase();
            // The first entry of AlarmInfoTable.COLUMNS is left out; with columns [c0, a, b] the
            // list is [a, b], giving "INSERT OR REPLACE INTO table (a,b) values (?,?)".
            List l = Arrays.asList(AlarmInfoTable.COLUMNS).subList(1, AlarmInfoTable.COLUMNS.length);
            StringBuilder sb = new StringBuilder("INSERT OR REPLACE INTO ").append(AlarmInfoTable.TABLE_NAME).append(" (").append(TextUtils.join(",", l)).append(") values (");
            // One "?" per listed column, so the placeholder count matches the bind indexes 1..n
            // used in bindAlarm.
            String[] q = new String[l.size()];
            for(int i=0; i < q.length; i++)
                q[i] = "?";
            String qs = TextUtils.join(",", q);
            sb.append(qs).append(")");
			final SQLiteStatement st = db.compileStatement(sb.toString());
			
			// setTransactionSuccessful is reached only if bindAlarm returns normally, so a throw
			// during binding or insert leaves the transaction unmarked when endTransaction runs.
			db.beginTransaction();
			Log.i(logTag, "Started transaction");
			try {
				bindAlarm(al, st);
				db.setTransactionSuccessful();
			} finally {
				st.close();
				db.endTransaction();
				// The database is closed after every save, whether the insert succeeded or not.
				db.close();
				Log.i(logTag, "Ended transaction");	
			}
		} catch (Exception e) {
			// Failures are only logged, so a caller cannot tell from save whether the alarm was
			// stored.
			MessageLog.logError("Failed to save alarm: " + e, e);
		}
	}

	/**
	 * Binds values in the same order as save's column list, so bind index i is the i-th column
	 * after the first.
	 */
	private void bindAlarm(Alarm alarm, SQLiteStatement st) {
		MessageLog.log("Inserting/Updating Status message for alarmCode:"
				+ alarm.alarmCode + ", with status:" + alarm.status);
		PersonInfoStore personStorage = new PersonInfoStore(context);
		// The consumer is tagged with the alarm's code and marked deleteProtected before it is
		// saved; the id saveConsumer returns becomes this row's PERSON_ID.
		alarm.serviceConsumer.alarmCode = alarm.alarmCode;
		alarm.serviceConsumer.deleteProtected = true;
		long id = personStorage.saveConsumer(alarm.serviceConsumer);
		MessageLog.log("Created or found person with id: " + id);
		columnValues.put(AlarmInfoTable.PERSON_ID.getCOLUMN_NAME(), "" + id);
		columnValues.put(AlarmInfoTable.PERSON_SSN.getCOLUMN_NAME(), alarm.serviceConsumer.ssn);

		columnValues.put(AlarmInfoTable.PERSONNEL.getCOLUMN_NAME(), alarm.personnelId);
		columnValues.put(AlarmInfoTable.DESCRIPTION.getCOLUMN_NAME(), alarm.alarmName);
		columnValues.put(AlarmInfoTable.ALARM_NR.getCOLUMN_NAME(), alarm.alarmNr);
		columnValues.put(AlarmInfoTable.STATUS.getCOLUMN_NAME(), alarm.status);
		// Dates are stored as epoch milliseconds in text; a missing date becomes "0", which
		// getColumnDate later reads back as the epoch start rather than null.
		columnValues.put(AlarmInfoTable.TIME_REGISTERED.getCOLUMN_NAME(), "" + (alarm.startTime != null ? alarm.startTime.getTime() : "0"));
		columnValues.put(AlarmInfoTable.TIME_ANSWERED.getCOLUMN_NAME(), "" + (alarm.statusTime != null ? alarm.statusTime.getTime() : "0"));
        columnValues.put(AlarmInfoTable.ALARM_CODE.getCOLUMN_NAME(), alarm.alarmCode);
		// String concatenation stores "true" or "false", which getAlarmFromCursor compares with
		// "true" on reading.
		columnValues.put(AlarmInfoTable.VOICE_ALARM.getCOLUMN_NAME(), "" + alarm.voiceAlarm);
		columnValues.put(AlarmInfoTable.TIME_CLOSED.getCOLUMN_NAME(), "" + (alarm.finishTime != null ? alarm.finishTime.getTime() : "0"));
		columnValues.put(AlarmInfoTable.MESSAGE.getCOLUMN_NAME(), alarm.location);
		columnValues.put(AlarmInfoTable.SENDER_ID.getCOLUMN_NAME(), alarm.department);
		columnValues.put(AlarmInfoTable.SENDER_PORT.getCOLUMN_NAME(), alarm.vehicle);
		columnValues.put(AlarmInfoTable.SENDER_IP_ADDRESS.getCOLUMN_NAME(), alarm.endReason);
		columnValues.put(AlarmInfoTable.TIME_VISIT_STARTED.getCOLUMN_NAME(), "" + (alarm.reminderTime != null ? alarm.reminderTime.getTime() : "0"));
		columnValues.put(AlarmInfoTable.NEXT_VISIT_LIST.getCOLUMN_NAME(), alarm.comment);
		columnValues.put(AlarmInfoTable.OWNER.getCOLUMN_NAME(), owner);
		columnValues.put(AlarmInfoTable.OPERATOR.getCOLUMN_NAME(), alarm.operator);
		columnValues.put(AlarmInfoTable.REASON_TEXT.getCOLUMN_NAME(), alarm.signature);
		columnValues.put(AlarmInfoTable.DM80SOURCE.getCOLUMN_NAME(), alarm.alarmType);
		
		// MONITORED holds "1" or "0" from the ready flag; getMonitoredAlarmsCursor selects the
		// rows with 1.
		if (alarm.ready) {
			columnValues.put(AlarmInfoTable.MONITORED.getCOLUMN_NAME(),"1");
		}else{
			columnValues.put(AlarmInfoTable.MONITORED.getCOLUMN_NAME(),"0");
		}
		
		// Attachments are flattened to "timestamp##title##detail" entries, each ending in "@@";
		// two items give "1000##A##x@@2000##B##y@@", and null gives an empty string.
		if (alarm.attachments == null) {
			columnValues.put(AlarmInfoTable.LATEST_ALARM_LIST.getCOLUMN_NAME(), "");
		} else {
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < alarm.attachments.size(); i++) {
				PersonInfo latestAlarmTemp = (PersonInfo) alarm.attachments.get(i);
				sb.append(""+(latestAlarmTemp.timestamp != null ? latestAlarmTemp.timestamp.getTime() : "0")+"##"+latestAlarmTemp.title+"##"+latestAlarmTemp.detail+"@@");
			}
			columnValues.put(AlarmInfoTable.LATEST_ALARM_LIST.getCOLUMN_NAME(), sb.toString());
		}

		// Clears earlier bindings so nothing is left over from a previous use of the statement.
		st.clearBindings();
		int i = 1;
		for (String col : Arrays.asList(AlarmInfoTable.COLUMNS).subList(1, AlarmInfoTable.COLUMNS.length)) {
			String val = columnValues.get(col);
			// bindString rejects null, so missing values are bound as empty strings.
			st.bindString(i++, val != null ? val : "");
		}
		// With INSERT OR REPLACE, a row that collides with an existing one on a unique constraint
		// replaces it.
		st.executeInsert();
	}
	

	/**
	 * Get all unfinished alarms of the current owner
	 */
	private Cursor getUnfinishedAlarmsCursor() {
		// Selects the owner's rows whose status is anything other than 'Completed'; the caller
		// must close the returned cursor.
		final String sql = "SELECT * FROM " + AlarmInfoTable.TABLE_NAME + " WHERE "
				+ AlarmInfoTable.STATUS.COLUMN_NAME + "<>'Completed'" + " AND "
				+  AlarmInfoTable.OWNER.COLUMN_NAME + "=" + DatabaseUtils.sqlEscapeString(String.valueOf(owner));
		final Cursor cursor = getDatabase().rawQuery(sql, null);
		return cursor;
	}
	
	public final Cursor getMonitoredAlarmsCursor() {
		// Only rows flagged MONITORED = 1 for this owner, newest registration first.
		String selection = AlarmInfoTable.MONITORED.getCOLUMN_NAME() + " = 1  AND "+ AlarmInfoTable.OWNER.getCOLUMN_NAME() + "=" + DatabaseUtils.sqlEscapeString(String.valueOf(owner));
        
		return getDatabase().query(AlarmInfoTable.TABLE_NAME, null, selection,
				null, null, null, AlarmInfoTable.TIME_REGISTERED + " DESC");
	}
	/**
	 * Remove finished alarms having earlier date than specified date
	 */
	public final void deleteAlarmsRegisteredBefore(Date date) throws IOException {
		// A date at or before the epoch skips deletion entirely.
		if (date.getTime() > 0) {
			try {
				// Removes completed rows registered before the date, for all owners; an
				// SQLException is logged and not passed on.
				int rowsAffected = getDatabase().delete(AlarmInfoTable.TABLE_NAME,
						AlarmInfoTable.TIME_REGISTERED.getCOLUMN_NAME() + "<" + date.getTime() + " AND "
								+ AlarmInfoTable.STATUS + "='Completed'", null);
				MessageLog.log("AlarmInfoStorage: Removed " + rowsAffected + " rows from db");
			} catch (SQLException e) {
				MessageLog.logError("Failed to delete old alarms.", e);
			}
		}
	}
	
	/**
	 * Returns null if the Alarm constructor throws, after logging the error.
	 */
	private static Alarm createAlarm(){
		Alarm alarm = null;
		try {
			alarm = new Alarm();

		} catch (Exception e) {
			MessageLog.logError("Failed to get alarm.", e);
		}

		return alarm;
	}
	
	public final void deleteAllAlarms() {
		try {
			MessageLog.log("Removing all alarms...");
			// The where clause "1" matches every row, across all owners.
			getDatabase().delete(AlarmInfoTable.TABLE_NAME, "1", null);
		} catch (Exception e) {
			MessageLog.logError("Failed to delete all stored alarms.", e);
		}
	}
	
	public final Cursor getAlarmsByStatus(String[] status)
	{
        // The single "?" is filled from the status array, so it must hold exactly one value;
        // results are ordered by time_closed, newest first.
        String selection = AlarmInfoTable.STATUS.getCOLUMN_NAME() + " = ?  AND "+ AlarmInfoTable.OWNER.getCOLUMN_NAME() + "=" + DatabaseUtils.sqlEscapeString(String.valueOf(owner));
		return getDatabase().query(AlarmInfoTable.TABLE_NAME, null, selection,
               status, null, null, "time_closed DESC");
	}
	
	/**
	 * Reads the row at the cursor's current position, which the caller must set; returns null only
	 * when the cursor has no rows.
	 */
	public final Alarm getAlarmFromCursor(Cursor cursor) {
		Alarm alarm = null;
		if (cursor.getCount() > 0) {
			alarm = new Alarm();
			
			alarm.alarmCode = getColumnString(cursor, AlarmInfoTable.ALARM_CODE);
			alarm.personnelId = getColumnString(cursor, AlarmInfoTable.PERSONNEL);
		    alarm.alarmName = getColumnString(cursor, AlarmInfoTable.DESCRIPTION);
		    alarm.alarmNr = getColumnString(cursor, AlarmInfoTable.ALARM_NR);
		    alarm.status = getColumnString(cursor, AlarmInfoTable.STATUS);
			alarm.startTime = getColumnDate(cursor, AlarmInfoTable.TIME_REGISTERED);
			alarm.statusTime = getColumnDate(cursor, AlarmInfoTable.TIME_ANSWERED);			
			alarm.voiceAlarm = ("true".equals(getColumnString(cursor, AlarmInfoTable.VOICE_ALARM)) ? true : false);
			alarm.finishTime = getColumnDate(cursor,AlarmInfoTable.TIME_CLOSED);
			alarm.location = getColumnString(cursor, AlarmInfoTable.MESSAGE);
			alarm.department = getColumnString(cursor, AlarmInfoTable.SENDER_ID);
			alarm.vehicle = getColumnString(cursor, AlarmInfoTable.SENDER_PORT);
			alarm.endReason = getColumnString(cursor, AlarmInfoTable.SENDER_IP_ADDRESS);
			alarm.reminderTime = getColumnDate(cursor, AlarmInfoTable.TIME_VISIT_STARTED);
			alarm.comment = getColumnString(cursor, AlarmInfoTable.NEXT_VISIT_LIST);
			// ready is true only when the MONITORED integer is exactly 1.
			alarm.ready = cursor.getInt(cursor.getColumnIndexOrThrow(AlarmInfoTable.MONITORED.getCOLUMN_NAME())) == 1 ? true : false;
			alarm.operator = getColumnString(cursor, AlarmInfoTable.OPERATOR);
			alarm.signature = getColumnString(cursor, AlarmInfoTable.REASON_TEXT);
			alarm.alarmType = getColumnString(cursor, AlarmInfoTable.DM80SOURCE);

			PersonInfoStore personStorage = new PersonInfoStore(context);
			// An empty SSN, no lookup cursor or no match all fall through to the alarm-code
			// search; each path closes the cursor it used.
			String s = getColumnString(cursor, AlarmInfoTable.PERSON_SSN); //Check if ssn found, otherwise search by alarmCode
			Cursor c = personStorage.findBySsn(s);
			if(s.length() > 0 && c != null && c.moveToFirst()){
				alarm.serviceConsumer = PersonInfoStore.consumerFromCursor(c);
				if (c != null)
					c.close();
			} else {
				if (c != null)
					c.close();
				c = personStorage.findByAlarmCode(alarm.alarmCode);
				// If no person matches the alarm code either, serviceConsumer keeps whatever value
				// a new Alarm has.
				if (c.moveToFirst())
					alarm.serviceConsumer = PersonInfoStore.consumerFromCursor(c);
				else
					MessageLog.log("getSimpleAlarmFromCursor: Couldn't retrieve user");
				if (c != null)
					c.close();
			}
			String latestAlarms = getColumnString(cursor, AlarmInfoTable.LATEST_ALARM_LIST);
			try {
				// Reverses the "@@"/"##" format from bindAlarm; an empty stored string yields an
				// empty attachment list.
				String[] alarms = latestAlarms.split("@@");
				Vector<PersonInfo> personInfos = new Vector<PersonInfo>();
				for (int j = 0; j < alarms.length; j++) {
					PersonInfo info = null;
					if (alarms[j].length() > 0) {
						String[] infos = alarms[j].split("##");
						if (infos.length > 0) {
							info = new PersonInfo();
							try {
								// A timestamp that does not parse is replaced with the current
								// time rather than dropping the entry.
								info.timestamp = new Date(Long.parseLong(infos[0]));
							} catch (Exception e) {						
								MessageLog.log("Error parsing LatestAlarm.dateTime");
								e.printStackTrace();
								info.timestamp = new Date();
							}
							// split drops trailing empty parts, so "1000##A##" gives only
							// ["1000","A"]; the index error here leaves title or detail as "".
							try {
								info.title = infos[1];
							} catch (Exception e) {
								info.title = "";
							}
							try {
								info.detail = infos[2];
							} catch (Exception e) {
								info.detail = "";
							}
							personInfos.addElement(info);
						}
					}
				}
				// If parsing throws outside the inner handlers, attachments is left as the new
				// Alarm set it.
				alarm.attachments = personInfos;
			} catch (Exception e) {
				MessageLog.log("getSimpleAlarmFromCursor:");
				e.printStackTrace();
			}
		}
		return alarm;
	}

	private static String getColumnString(Cursor cursor, AlarmInfoTable column) {
		return cursor.getString(cursor.getColumnIndexOrThrow(column.getCOLUMN_NAME()));
	}

	private static Date getColumnDate(Cursor cursor, AlarmInfoTable column) {
		// Expects the epoch-millisecond text written by bindAlarm; a non-numeric value makes
		// Long.parseLong throw.
		String value = getColumnString(cursor, column);
		return new Date(Long.parseLong(value));
	}

	/**
	 * True only for an integer value of exactly 1.
	 */
	private static boolean getColumnBoolean(Cursor cursor, AlarmInfoTable column) {
		return cursor.getInt(cursor.getColumnIndexOrThrow(column.getCOLUMN_NAME())) == 1;
	}

}
