/*
 * Persists registration messages in a SQLite table, one row per message, tagged with the current
 * owner's name. saveRegistration builds a parameterized INSERT over every column except the first.
 * bindRegistration fills the shared values map, binds each column from it, executes the insert and
 * writes the new row id back into the message. loadRegistration reads one of the owner's rows back
 * into a RegistrationMessage, and deleteRegistration removes a row by that id for the same owner.
 * Times are stored as millisecond strings, with "0" standing for a missing stop time.
 */
package unnamed;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;

import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;

import se.evvitor.sttmobile.data.RegistrationMessage;
import se.evvitor.sttmobile.data.User;
import se.evvitor.sttmobile.storage.schema.RegistrationTable;

/**
 * Registration message persistence
 */
public final class RegistrationStorage extends LocalDatabase {

    /**
     * Column-name-to-value map reused by every bindRegistration call; each call overwrites the
     * same nine entries before binding.
     */
    private final LinkedHashMap values;
    private final Context context;
    private final String owner;
    

    public RegistrationStorage(Context context) {
    	values = new LinkedHashMap();
        this.context = context;
        getHelper(this.context);
        User user = UserSession.getInstance().user;
        owner = (user == null || TextUtils.isEmpty(user.name)) 
        		? loadUser(this.context).name : user.name;
        
    }

    private SttMobileDbHelper storage; 
    private void reopen() {
        getDatabase();
    }
    
    /**
     * Synchronized so that concurrent saves do not interleave their writes to the shared values
     * map. Failures are logged and swallowed, so callers cannot tell from this method whether
     * rm.id was set.
     */
    public final synchronized void saveRegistration(RegistrationMessage rm) {
        try {
            SQLiteDatabase database = getDatabase();
            StringBuilder select = new StringBuilder("INSERT INTO ").append(RegistrationTable.TABLE_NAME).append(" (");
            List cols = Arrays.asList(RegistrationTable.COLUMNS).subList(1, RegistrationTable.COLUMNS.length);
            select.append(TextUtils.join(",", cols)).append(") values (");
            // One ? placeholder per inserted column, so values are bound rather than written into
            // the SQL text; for three columns the tail reads values (?,?,?).
            String[] marks = new String[cols.size()];
            for (int i = 0; i < marks.length; i++) {
                marks[i] = "?";
            }
            select.append(TextUtils.join(",", marks)).append(")");
            SQLiteStatement statement = database.compileStatement(select.toString());
            database.beginTransaction();
            MessageLog.log("Started transaction STORE Registration");
            try {
                bindRegistration(rm, statement);
                database.setTransactionSuccessful();
            } finally {
                database.endTransaction();
                statement.close();
                database.close();
            }
        } catch (Exception e) {
        	MessageLog.logError("Failed to save registration", e);
        }
    }

    /**
     * Binding follows the order of the COLUMNS sublist, which is the same column order as the
     * INSERT, and looks up each value by column name. A column with no entry or a null value is
     * bound as an empty string. rm.visitStartTime must be non-null because getTime is called on
     * it.
     */
    private void bindRegistration(RegistrationMessage rm, SQLiteStatement statement) {
        int i = 1;
        values.put(RegistrationTable.PERSONAL_SERVER_ID.getCOLUMN_NAME(), rm.personellID);
        values.put(RegistrationTable.NAME.getCOLUMN_NAME(), rm.name);
        values.put(RegistrationTable.START_TIME.getCOLUMN_NAME(), rm.visitStartTime.getTime()+"");
        // A missing stop time is stored as "0", which readDate turns back into null.
        values.put(RegistrationTable.END_TIME.getCOLUMN_NAME(), rm.visitStopTime == null ? "0" : rm.visitStopTime.getTime()+"");
        values.put(RegistrationTable.OWNER.getCOLUMN_NAME(), owner);
        values.put(RegistrationTable.EVENT_TYPE.getCOLUMN_NAME(), rm.eventType);
        values.put(RegistrationTable.TEAMID.getCOLUMN_NAME(), rm.teamID);
        values.put(RegistrationTable.VISIT_SERVER_ID.getCOLUMN_NAME(), rm.visitId);
        values.put(RegistrationTable.VISIT_INSTANCE_ID.getCOLUMN_NAME(), rm.instanceId);

        statement.clearBindings();
        for (String column : Arrays.asList(RegistrationTable.COLUMNS).subList(1, RegistrationTable.COLUMNS.length)) {
            String v = (String) values.get(column);
            if (v == null) {
                v = "";
            }
            statement.bindString(i, v);
            i++;
        }
        // executeInsert returns the new row id, which deleteRegistration later takes to remove
        // this row.
        rm.id = statement.executeInsert();
    }

    
    public final void deleteRegistration(long id) {
        try {

            // Putting the owner in the condition means an id that belongs to another user's row
            // deletes nothing.
            String whereClause = RegistrationTable.ID.getCOLUMN_NAME()+" = ? AND "+RegistrationTable.OWNER.getCOLUMN_NAME()+" = ?";
            String[] whereArgs = new String[]{id+"",owner};
            int d = getDatabase().delete(RegistrationTable.TABLE_NAME, whereClause, whereArgs);
            MessageLog.log("Deleted count registration: " + d);
        } catch (SQLException e) {
            MessageLog.log("Failed to delete Registartion info. "+e.getMessage());
        }
    }

    
    public final synchronized RegistrationMessage loadRegistration() {
        String[] ALL_KEYS = new String[] {
        		RegistrationTable.ID.getCOLUMN_NAME(),
                RegistrationTable.PERSONAL_SERVER_ID.getCOLUMN_NAME(),
                RegistrationTable.NAME.getCOLUMN_NAME(),
                RegistrationTable.START_TIME.getCOLUMN_NAME(),
                RegistrationTable.END_TIME.getCOLUMN_NAME(),
                RegistrationTable.EVENT_TYPE.getCOLUMN_NAME(),
                RegistrationTable.TEAMID.getCOLUMN_NAME(),
                RegistrationTable.VISIT_SERVER_ID.getCOLUMN_NAME(),
                RegistrationTable.VISIT_INSTANCE_ID.getCOLUMN_NAME(),
                RegistrationTable.OWNER.getCOLUMN_NAME()
        };

        // Only the owner's rows are read; with a limit of 1 and no ORDER BY, the query does not
        // fix which row comes back when several exist.
        String selection = RegistrationTable.OWNER.getCOLUMN_NAME() + " = ?";
        String[] selectionArgs = new String[] {owner};
        String limit = "1";
        Cursor cursor = getDatabase().query(false, RegistrationTable.TABLE_NAME, ALL_KEYS,
                selection, selectionArgs, null, null, null, limit);
        RegistrationMessage result = null;
        if (cursor != null && cursor.getCount() > 0){
            cursor.moveToFirst();
            result = new RegistrationMessage();
            // The id is read as text and parsed, so a non-numeric value throws
            // NumberFormatException.
            result.id = Long.parseLong(readString(cursor, RegistrationTable.ID));
            result.personellID = readString(cursor, RegistrationTable.PERSONAL_SERVER_ID);
            result.name = readString(cursor, RegistrationTable.NAME);
            result.visitStartTime = readDate(cursor, RegistrationTable.START_TIME);
            result.visitStopTime = readDate(cursor, RegistrationTable.END_TIME);
            result.eventType = readString(cursor, RegistrationTable.EVENT_TYPE);
            result.teamID = readString(cursor, RegistrationTable.TEAMID);
            result.owner = readString(cursor, RegistrationTable.OWNER);
            result.visitId= readString(cursor,RegistrationTable.VISIT_SERVER_ID);
            result.instanceId=readString(cursor,RegistrationTable.VISIT_INSTANCE_ID);
            MessageLog.log("Message iD: "+result.id);
        }
        if(cursor != null){
        	cursor.close();
        	cursor = null;
        }
        return result;
    }

    private static boolean readBoolean(Cursor cursor, RegistrationTable  columnName) {
        return cursor.getInt(cursor.getColumnIndexOrThrow(columnName.getCOLUMN_NAME())) == 1;
    }

    private static String readString(Cursor cursor, RegistrationTable  columnName) {
        return cursor.getString(cursor.getColumnIndexOrThrow(columnName.getCOLUMN_NAME()));
    }

    /**
     * Parses the stored millisecond string, e.g. "0" gives null and "1500" gives new Date(1500). A
     * null or non-numeric value throws NumberFormatException.
     */
    private static Date readDate(Cursor cursor, RegistrationTable  columnName) {
        Long time = Long.parseLong(readString(cursor, columnName));
        return time == 0 ? null : new Date(time);
    }
	
}
