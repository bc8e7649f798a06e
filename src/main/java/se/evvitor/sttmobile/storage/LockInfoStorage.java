/*
 * Keeps the lock records of the logged-in user in a local SQLite table and reads them back as
 * Cursors or LockInfo objects. Every instance fixes an owner name when it is built; inserts stamp
 * that owner on the row, and most queries filter on it. Each insert first deletes any row with the
 * same address, owner and server person id, so that triple acts as a replacement key. Query
 * methods return a Cursor, or null when nothing matches, and static helpers turn cursor rows into
 * LockInfo objects. Cleanup deletes locks by address, or by flags on the linked person row, found
 * through an EXISTS subquery.
 */
package se.evvitor.sttmobile.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import java.io.IOException;
import java.util.Date;
import java.util.Vector;

import se.evvitor.sttmobile.data.LockInfo;
import se.evvitor.sttmobile.data.ServiceConsumer;
import se.evvitor.sttmobile.data.User;
import se.evvitor.sttmobile.log.EventLog;
import se.evvitor.sttmobile.storage.schema.LockInfoTable;
import se.evvitor.sttmobile.storage.schema.PersonInfoTable;

/**
 * Gets the database plumbing from AbstractStorage: getDataBaseHelper, getUserData, openDataBase
 * and the base dumpDataBase are all called here but defined there.
 */
public class LockInfoStorage extends AbstractStorage{

    /**
     * Prefix for EventLog and Log messages written by the update methods.
     */
    private static final String TAG = LockInfoStorage.class.getSimpleName();
    private final Context mCtx;
    /**
     * User name fixed at construction. Inserts write it into the owner column and most reads
     * filter on it, so one instance sees only its own user's rows; a user change needs a new
     * instance.
     */
    private final String owner;
    private final DatabaseHelper mDbHelper;
    /**
     * Cached handle that openDb hands back while it is still open.
     */
    private SQLiteDatabase mSqlDatBase = null;
    
    /**
     * Uses the in-memory logged-in user when present and named, and falls back to getUserData
     * otherwise. The fallback's result must be non-null because its name is read right after.
     */
    public LockInfoStorage(Context ctx) {
        mCtx = ctx; 
        mDbHelper = getDataBaseHelper(mCtx);
        User user = LoggedInUser.getInstance().user; 
        if(user == null || TextUtils.isEmpty(user.name)) {
            user = getUserData(mCtx);
        }
        owner = user.name;
    }
    
    /**
     * Reuses the cached database. It asks the helper for a writable database again only when
     * nothing is cached yet or the cached one has been closed.
     */
    private SQLiteDatabase openDb()
            throws SQLException {
        if (mSqlDatBase == null) {
            mSqlDatBase = mDbHelper.getWritableDatabase();
        } else if (!mSqlDatBase.isOpen()) {
            mSqlDatBase = mDbHelper.getWritableDatabase();
        } else if (mSqlDatBase.isOpen()) {
        }
        return mSqlDatBase;
    }

    // Doubles single quotes so the value can be placed inside an SQL string literal.
    private static String escapeSql(String value) {
        // For example, a'b becomes a''b. String.valueOf turns a null value into the four letters
        // null rather than an SQL NULL.
        return String.valueOf(value).replace("'", "''");
    }
    
    /**
     * Unpacks every stored field of li into the long-form insert. The server person id comes from
     * the parameter, not from the object.
     */
    public void insertLockInfo(LockInfo li, String serverPersonId) throws IOException {
        insertLockInfo(li.personId, li.address, li.key, li.deviceName, li.deviceType, serverPersonId, li.validFrom,
                li.validUntil, li.batteryStatus, li.installedVersion, li.recommendedVersion, li.checksumVersion,
                li.batteryLevel,
                li.batteryHealth,li.description, li.serialNumber,li.lockHoldTime);
    }
    
    /**
     * Same unpacking as insertLockInfo, but passed on to the private long-form variant.
     */
    public void insertLockInfoWithoutUpdate(LockInfo li, String serverPersonId) throws IOException {
        insertLockInfoWithoutUpdate(li.personId, li.address, li.key, li.deviceName, li.deviceType, serverPersonId, li.validFrom,
                li.validUntil, li.batteryStatus, li.installedVersion, li.recommendedVersion, li.checksumVersion,
                li.batteryLevel,
                li.batteryHealth,li.description, li.serialNumber,li.lockHoldTime);
    }
    
    /**
     * Replaces the row keyed by address, owner and server person id with a new row built from the
     * arguments. validFrom and validUntil must be non-null because getTime is called on them.
     */
    private void insertLockInfoWithoutUpdate(long personId, String address, String key, String deviceName, 
            int deviceType, String serverPersonId, Date validFrom, Date validUntil, String batteryStatus,
            String installedVersion, String recommendedVersion, int checksumVersion, int batteryLevel,int batteryHealth, 
            String description, String serialNumber, int lockHoldTime) throws IOException {
        ContentValues initialValues;
        SQLiteDatabase db = openDataBase();
        try {
            // Bound placeholders carry the three key values. If the delete fails, the failure is
            // only logged and the insert below still runs, which can leave two rows for the same
            // key.
            String where = LockInfoTable.ADDRESS.COLUMN_NAME + " = ?" + " And " + LockInfoTable.OWNER.COLUMN_NAME 
                    + " = ?" + " And " + LockInfoTable.SERVER_PERSON_ID.COLUMN_NAME + "= ?"; 
            String[] whereArgs = { address, owner, serverPersonId };
            db.delete(LockInfoTable.TABLE_NAME, where, whereArgs);
        } catch (SQLException ex) {
            EventLog.add("Failed to delete lock info.: " + ex.getMessage());
        }
        initialValues = new ContentValues();
        initialValues.put(LockInfoTable.PERSON_ID.getCOLUMN_NAME(), personId);
        initialValues.put(LockInfoTable.SERVER_PERSON_ID.getCOLUMN_NAME(), serverPersonId);
        initialValues.put(LockInfoTable.ADDRESS.getCOLUMN_NAME(), address);
        initialValues.put(LockInfoTable.KEY.getCOLUMN_NAME(), key);
        initialValues.put(LockInfoTable.DEVICE_NAME.getCOLUMN_NAME(), deviceName);
        initialValues.put(LockInfoTable.DEVICE_TYPE.getCOLUMN_NAME(), deviceType);
        // Dates are stored as milliseconds since the epoch. getCursorDate parses them back with
        // Long.parseLong.
        initialValues.put(LockInfoTable.VALID_FROM.getCOLUMN_NAME(), validFrom.getTime());
        initialValues.put(LockInfoTable.VALID_UNTIL.getCOLUMN_NAME(), validUntil.getTime());
        initialValues.put(LockInfoTable.BATTERY_STATUS.getCOLUMN_NAME(), batteryStatus); 
        // The owner always comes from this instance, never from the caller, so a row is always
        // filed under the user who created the storage object.
        initialValues.put(LockInfoTable.OWNER.getCOLUMN_NAME(), owner);
        initialValues.put(LockInfoTable.INSTALLED_VERSION.getCOLUMN_NAME(), installedVersion);
        initialValues.put(LockInfoTable.RECOMMENDED_VERSION.getCOLUMN_NAME(), recommendedVersion);
        initialValues.put(LockInfoTable.CHECKSUM_VERSION.getCOLUMN_NAME(), checksumVersion);
        initialValues.put(LockInfoTable.BATTERY_LEVEL.getCOLUMN_NAME(), batteryLevel);
        initialValues.put(LockInfoTable.BATTERY_HEALTH.getCOLUMN_NAME(), batteryHealth);
        initialValues.put(LockInfoTable.DESCRIPTION.getCOLUMN_NAME(), description);
        initialValues.put(LockInfoTable.SERIAL_NUMBER.getCOLUMN_NAME(), serialNumber);
        initialValues.put(LockInfoTable.LOCK_HOLD_TIME.getCOLUMN_NAME(), lockHoldTime);

        // The insert result is not checked, so a failed insert leaves the table without the row
        // that was deleted above.
        openDataBase().insert(LockInfoTable.TABLE_NAME, null, initialValues);
    }
    
    /**
     * Public replace-by-key insert. For example, calling it twice for address A, the same owner
     * and server person id 7 leaves only the second row, because the first call's row is deleted
     * before the second insert.
     */
    public void insertLockInfo(long personId, String address, String key, String deviceName, 
            int deviceType, String serverPersonId, Date validFrom, Date validUntil, String batteryStatus,
            String installedVersion, String recommendedVersion, int checksumVersion, int batteryLevel,int batteryHealth, 
            String description, String serialNumber, int lockHoldTime) throws IOException {
        ContentValues initialValues;
        SQLiteDatabase db = openDataBase();
        try {
            String where = LockInfoTable.ADDRESS.COLUMN_NAME + " = ?" + " And " + LockInfoTable.OWNER.COLUMN_NAME 
                    + " = ?" + " And " + LockInfoTable.SERVER_PERSON_ID.COLUMN_NAME + "= ?"; 
            String[] whereArgs = { address, owner, serverPersonId };
            db.delete(LockInfoTable.TABLE_NAME, where, whereArgs);
        } catch (SQLException ex) {
            EventLog.add("Failed to delete lock info.: " + ex.getMessage());
        }
        initialValues = new ContentValues();
        initialValues.put(LockInfoTable.PERSON_ID.getCOLUMN_NAME(), personId);
        initialValues.put(LockInfoTable.SERVER_PERSON_ID.getCOLUMN_NAME(), serverPersonId);
        initialValues.put(LockInfoTable.ADDRESS.getCOLUMN_NAME(), address);
        initialValues.put(LockInfoTable.KEY.getCOLUMN_NAME(), key);
        initialValues.put(LockInfoTable.DEVICE_NAME.getCOLUMN_NAME(), deviceName);
        initialValues.put(LockInfoTable.DEVICE_TYPE.getCOLUMN_NAME(), deviceType);
        initialValues.put(LockInfoTable.VALID_FROM.getCOLUMN_NAME(), validFrom.getTime());
        initialValues.put(LockInfoTable.VALID_UNTIL.getCOLUMN_NAME(), validUntil.getTime());
        initialValues.put(LockInfoTable.BATTERY_STATUS.getCOLUMN_NAME(), batteryStatus); 
        initialValues.put(LockInfoTable.OWNER.getCOLUMN_NAME(), owner);
        initialValues.put(LockInfoTable.INSTALLED_VERSION.getCOLUMN_NAME(), installedVersion);
        initialValues.put(LockInfoTable.RECOMMENDED_VERSION.getCOLUMN_NAME(), recommendedVersion);
        initialValues.put(LockInfoTable.CHECKSUM_VERSION.getCOLUMN_NAME(), checksumVersion);
        initialValues.put(LockInfoTable.BATTERY_LEVEL.getCOLUMN_NAME(), batteryLevel);
        initialValues.put(LockInfoTable.BATTERY_HEALTH.getCOLUMN_NAME(), batteryHealth);
        initialValues.put(LockInfoTable.DESCRIPTION.getCOLUMN_NAME(), description);
        initialValues.put(LockInfoTable.SERIAL_NUMBER.getCOLUMN_NAME(), serialNumber);
        initialValues.put(LockInfoTable.LOCK_HOLD_TIME.getCOLUMN_NAME(), lockHoldTime);

        openDataBase().insert(LockInfoTable.TABLE_NAME, null, initialValues);
    }
    
    /**
     * The where clause "1" is true for every row, so this clears the table for all owners, not
     * just this one. SQLException is swallowed silently.
     */
    public void deleteAllLockInfo() {
        try {
            SQLiteDatabase db = openDataBase();
            db.delete(LockInfoTable.TABLE_NAME, "1", null);
        } catch (SQLException ex) {}
    }
    
    /**
     * Removes the locks whose person row exists and has REMOVE_PROTECTED not equal to 1. Locks
     * with no matching person row stay. So do locks whose person has the flag set to 1, or NULL,
     * since NULL != 1 is not true in SQL.
     */
    public void deleteAllLockInfoExceptProtected() 
    {
        try {
            String statement = "SELECT * FROM " + LockInfoTable.TABLE_NAME + " WHERE "
                    + "EXISTS (SELECT * FROM " + PersonInfoTable.TABLE_NAME + " WHERE "
                    + PersonInfoTable.TABLE_NAME + "." + PersonInfoTable.REMOVE_PROTECTED.getCOLUMN_NAME() 
                    + " != 1 AND " + PersonInfoTable.TABLE_NAME + "." + PersonInfoTable.ID.getCOLUMN_NAME() + " ="
                    + LockInfoTable.TABLE_NAME + "." + LockInfoTable.PERSON_ID.getCOLUMN_NAME() + ")";
                    
            // Logs the full generated SQL so the EXISTS condition can be checked in the event log.
            EventLog.add("deleteAllLockInfoExceptProtectedNEw: " + statement);
            SQLiteDatabase db = openDataBase();
            Cursor c = db.rawQuery(statement, null);
            // Reads each matching row's ID and deletes that single row by ID while the cursor is
            // still open on the query result.
            if(c.getCount() > 0) {
                c.moveToFirst(); 
                do {
                     // ID is read as text and parsed, so a non-numeric value throws
                     // NumberFormatException, which is not caught by the SQLException handler.
                     long id = Long.parseLong(getCursorString(c, LockInfoTable.ID)); 
                     String where = LockInfoTable.ID.COLUMN_NAME + " = ?"; 
                     String[] whereArgs = { ""+id };
                     int deleted = db.delete(LockInfoTable.TABLE_NAME, where, whereArgs);
                     EventLog.add("Deleted lock is: " + deleted);
                } while (c.moveToNext());
            }
            if(c != null) {
                c.close();
            }
        } catch (SQLException ex) {
            EventLog.add("Failed to delete lock info. " + ex.getMessage());
        }
    }
    
    /**
     * Removes the locks whose linked person row has DELETE_NAME equal to 1, matched on person ID
     * against the lock's PERSON_ID. Locks of unflagged or missing persons stay.
     */
    public void deleteAllLockInfoWithPersonToDelete() 
    {
        try {
            String statement = "SELECT * FROM " + LockInfoTable.TABLE_NAME + " WHERE "
                    + "EXISTS (SELECT * FROM " + PersonInfoTable.TABLE_NAME + " WHERE "
                    + PersonInfoTable.TABLE_NAME + "." + PersonInfoTable.DELETE_NAME.getCOLUMN_NAME() + "=1 AND "
                    + PersonInfoTable.TABLE_NAME + "." + PersonInfoTable.ID.getCOLUMN_NAME() + "=" 
                    + LockInfoTable.TABLE_NAME + "." + LockInfoTable.PERSON_ID.getCOLUMN_NAME() 
                    + ")";
            SQLiteDatabase db = openDataBase();
            Cursor c = db.rawQuery(statement, null);
            // Deletes row by row using the ID from the query, without logging each count.
            if(c.getCount() > 0) {
                c.moveToFirst(); 
                do {
                     long id = Long.parseLong(getCursorString(c, LockInfoTable.ID)); 
                     String where = LockInfoTable.ID.COLUMN_NAME + " = ?"; 
                     String[] whereArgs = { ""+id };
                     db.delete(LockInfoTable.TABLE_NAME, where, whereArgs);
                } while (c.moveToNext());
            }
            if(c != null) {
                c.close();
            }
        } catch (SQLException ex) {
            EventLog.add("Failed to delete lock info. " + ex.getMessage());
        }
    }
    
    /**
     * Hands the current database handle to the base class dump.
     */
    public void dumpDataBase() {
        super.dumpDataBase(openDataBase());
    }
    
    
    /**
     * Finds the rows for one address under this owner, using bound arguments. On an empty result
     * it closes both the cursor and the database and returns null, so callers must null-check
     * before reading.
     */
    public Cursor getLockInfoByAddress(String address) {
        String[] queryColums = {
            LockInfoTable.ADDRESS.getCOLUMN_NAME(),
            LockInfoTable.KEY.getCOLUMN_NAME(),
            LockInfoTable.PERSON_ID.getCOLUMN_NAME(),
            LockInfoTable.ID.getCOLUMN_NAME(),
            LockInfoTable.SERVER_PERSON_ID.getCOLUMN_NAME(),
            LockInfoTable.DEVICE_NAME.getCOLUMN_NAME(),
            LockInfoTable.DEVICE_TYPE.getCOLUMN_NAME(),
            LockInfoTable.VALID_FROM.getCOLUMN_NAME(),
            LockInfoTable.VALID_UNTIL.getCOLUMN_NAME(),
            LockInfoTable.BATTERY_STATUS.getCOLUMN_NAME(),
            LockInfoTable.INSTALLED_VERSION.getCOLUMN_NAME(),
            LockInfoTable.RECOMMENDED_VERSION.getCOLUMN_NAME(),
            LockInfoTable.CHECKSUM_VERSION.getCOLUMN_NAME(),
            LockInfoTable.BATTERY_LEVEL.getCOLUMN_NAME(), 
            LockInfoTable.BATTERY_HEALTH.getCOLUMN_NAME(),
            LockInfoTable.DESCRIPTION.getCOLUMN_NAME(), 
            LockInfoTable.SERIAL_NUMBER.getCOLUMN_NAME(), 
            LockInfoTable.LOCK_HOLD_TIME.getCOLUMN_NAME(), 
            LockInfoTable.OWNER.getCOLUMN_NAME() };
        
        // Joins the column names with commas. For three columns a, b and c this yields SELECT
        // a,b,c with no trailing comma.
        StringBuilder statement = new StringBuilder("SELECT ");
        for (int pos = 0; pos < queryColums.length; pos++) {
            statement.append(queryColums[pos]);
            if (pos < queryColums.length - 1) {
                statement.append(",");
            }
        }
        statement.append(" FROM ");
        statement.append(LockInfoTable.TABLE_NAME);
        statement.append(" WHERE " + LockInfoTable.ADDRESS.COLUMN_NAME + "= ?");
        statement.append(" AND " + LockInfoTable.OWNER.COLUMN_NAME + "= ?");
        String [] whereArgs = {address, owner};      
        SQLiteDatabase db = openDataBase();
        Cursor c = db.rawQuery(statement.toString(), whereArgs);
        if (c.getCount() == 0) {
            c.close();
            db.close();
            c = null;
        }
        return c;
    }
    
    /**
     * Runs the same address-and-owner query as getLockInfoByAddress. On an empty result only the
     * cursor is closed; the database stays open.
     */
    public Cursor getLockInfoByDeviceAddress(String address) {
        String[] queryColums = {
            LockInfoTable.ADDRESS.getCOLUMN_NAME(),
            LockInfoTable.KEY.getCOLUMN_NAME(),
            LockInfoTable.PERSON_ID.getCOLUMN_NAME(),
            LockInfoTable.ID.getCOLUMN_NAME(),
            LockInfoTable.SERVER_PERSON_ID.getCOLUMN_NAME(),
            LockInfoTable.DEVICE_NAME.getCOLUMN_NAME(),
            LockInfoTable.DEVICE_TYPE.getCOLUMN_NAME(),
            LockInfoTable.VALID_FROM.getCOLUMN_NAME(),
            LockInfoTable.VALID_UNTIL.getCOLUMN_NAME(),
            LockInfoTable.BATTERY_STATUS.getCOLUMN_NAME(),
            LockInfoTable.INSTALLED_VERSION.getCOLUMN_NAME(),
            LockInfoTable.RECOMMENDED_VERSION.getCOLUMN_NAME(),
            LockInfoTable.CHECKSUM_VERSION.getCOLUMN_NAME(),
            LockInfoTable.BATTERY_LEVEL.getCOLUMN_NAME(), 
            LockInfoTable.BATTERY_HEALTH.getCOLUMN_NAME(),
            LockInfoTable.DESCRIPTION.getCOLUMN_NAME(), 
            LockInfoTable.SERIAL_NUMBER.getCOLUMN_NAME(), 
            LockInfoTable.LOCK_HOLD_TIME.getCOLUMN_NAME(), 
            LockInfoTable.OWNER.getCOLUMN_NAME() };
        
        StringBuilder statement = new StringBuilder("SELECT ");
        for (int pos = 0; pos < queryColums.length; pos++) {
            statement.append(queryColums[pos]);
            if (pos < queryColums.length - 1) {
                statement.append(",");
            }
        }
        statement.append(" FROM ");
        statement.append(LockInfoTable.TABLE_NAME);
        statement.append(" WHERE " + LockInfoTable.ADDRESS.COLUMN_NAME + "= ?");
        statement.append(" AND " + LockInfoTable.OWNER.COLUMN_NAME + "= ?");
        String [] whereArgs = {address, owner};      
        SQLiteDatabase db = openDataBase();
        Cursor c = db.rawQuery(statement.toString(), whereArgs);
        if (c.getCount() == 0) {
            c.close();
            c = null;
        }
        return c;
    }
    
    
    /**
     * Finds the rows for one server person id under this owner. Both values are embedded as quoted
     * literals after escapeSql, not bound. Returns null, and closes the database, when nothing
     * matches.
     */
    public Cursor getLockInfoByServerPersonId(String serverPersonId) {
        String[] queryColums = {
            LockInfoTable.ADDRESS.getCOLUMN_NAME(),
            LockInfoTable.KEY.getCOLUMN_NAME(),
            LockInfoTable.PERSON_ID.getCOLUMN_NAME(),
            LockInfoTable.ID.getCOLUMN_NAME(),
            LockInfoTable.SERVER_PERSON_ID.getCOLUMN_NAME(),
            LockInfoTable.DEVICE_NAME.getCOLUMN_NAME(),
            LockInfoTable.DEVICE_TYPE.getCOLUMN_NAME(),
            LockInfoTable.VALID_FROM.getCOLUMN_NAME(),
            LockInfoTable.VALID_UNTIL.getCOLUMN_NAME(),
            LockInfoTable.BATTERY_STATUS.getCOLUMN_NAME(),
            LockInfoTable.INSTALLED_VERSION.getCOLUMN_NAME(),
            LockInfoTable.RECOMMENDED_VERSION.getCOLUMN_NAME(),
            LockInfoTable.CHECKSUM_VERSION.getCOLUMN_NAME(),
            LockInfoTable.BATTERY_LEVEL.getCOLUMN_NAME(), 
            LockInfoTable.BATTERY_HEALTH.getCOLUMN_NAME() , 
            LockInfoTable.DESCRIPTION.getCOLUMN_NAME(), 
            LockInfoTable.SERIAL_NUMBER.getCOLUMN_NAME(), 
            LockInfoTable.LOCK_HOLD_TIME.getCOLUMN_NAME(),
            LockInfoTable.OWNER.getCOLUMN_NAME() };
        
        StringBuilder statement = new StringBuilder("SELECT ");
        for (int pos = 0; pos < queryColums.length; pos++) {
            statement.append(queryColums[pos]);
            if (pos < queryColums.length - 1) {
                statement.append(",");
            }
        }
        statement.append(" FROM ");
        statement.append(LockInfoTable.TABLE_NAME);
        statement.append(" WHERE " + LockInfoTable.SERVER_PERSON_ID.COLUMN_NAME + "='");
        statement.append(escapeSql(serverPersonId));
        statement.append("'");
        statement.append(" AND " + LockInfoTable.OWNER.COLUMN_NAME + "='" + escapeSql(owner) +"'");
        
        SQLiteDatabase db = openDataBase();
        Cursor c = db.rawQuery(statement.toString(), null);
        if (c.getCount() == 0) {
            c.close();
            db.close();
            c = null;
        }
        return c;
    }
    
    /**
     * Returns this owner's locks that belong to one consumer by joining the lock table to a
     * filtered person subquery. The subquery selects the person by server id when one is set, and
     * by SSN otherwise. A null is returned for no rows or for any exception.
     */
    public Cursor getLockInfoByConsumer(ServiceConsumer consumer) {
        String[] queryColums = {
            LockInfoTable.ADDRESS.getCOLUMN_NAME(),
            LockInfoTable.KEY.getCOLUMN_NAME(),
            LockInfoTable.PERSON_ID.getCOLUMN_NAME(),
            LockInfoTable.ID.getCOLUMN_NAME(),
            LockInfoTable.SERVER_PERSON_ID.getCOLUMN_NAME(),
            LockInfoTable.DEVICE_NAME.getCOLUMN_NAME(),
            LockInfoTable.DEVICE_TYPE.getCOLUMN_NAME(),
            LockInfoTable.VALID_FROM.getCOLUMN_NAME(),
            LockInfoTable.VALID_UNTIL.getCOLUMN_NAME(),
            LockInfoTable.BATTERY_STATUS.getCOLUMN_NAME(),
            LockInfoTable.INSTALLED_VERSION.getCOLUMN_NAME(),
            LockInfoTable.RECOMMENDED_VERSION.getCOLUMN_NAME(),
            LockInfoTable.CHECKSUM_VERSION.getCOLUMN_NAME(),
            LockInfoTable.BATTERY_LEVEL.getCOLUMN_NAME(), 
            LockInfoTable.BATTERY_HEALTH.getCOLUMN_NAME(), 
            LockInfoTable.DESCRIPTION.getCOLUMN_NAME(), 
            LockInfoTable.SERIAL_NUMBER.getCOLUMN_NAME(), 
            LockInfoTable.LOCK_HOLD_TIME.getCOLUMN_NAME(),
            LockInfoTable.OWNER.getCOLUMN_NAME()};
        
        StringBuilder statement = new StringBuilder("SELECT ");
        for (int pos = 0; pos < queryColums.length; pos++) {
            // Each column is table-qualified to avoid ambiguity with the joined subquery, then
            // aliased back to its bare name. The aliases let getCursorString find columns by plain
            // name; without them getColumnIndexOrThrow could not resolve them.
            statement.append(LockInfoTable.TABLE_NAME + 
                    "." + queryColums[pos] + " AS " + queryColums[pos]);
            if (pos < queryColums.length - 1) {
                statement.append(",");
            }
        }
        String ptName = PersonInfoTable.TABLE_NAME+".";
        statement.append(" FROM ");
        statement.append(LockInfoTable.TABLE_NAME);
        statement.append(" INNER JOIN ");
        statement.append("(SELECT " + ptName + PersonInfoTable.ID.COLUMN_NAME + ", " + ptName 
                + PersonInfoTable.SERVER_ID.COLUMN_NAME + " FROM " 
                + PersonInfoTable.TABLE_NAME);
        // For example, a consumer whose serverId is an empty string falls through to the SSN
        // match, so consumers not yet known to the server can still be found.
        if(consumer.serverId!= null && consumer.serverId.length() > 0) {
            statement.append(" WHERE " + ptName + PersonInfoTable.SERVER_ID.COLUMN_NAME+"='"+escapeSql(consumer.serverId)+"'");
        }
        else {
            statement.append(" WHERE " + ptName + PersonInfoTable.SSN.COLUMN_NAME + "='"+escapeSql(consumer.ssn)+"'");
        }
        // Inside the subquery the unqualified owner column belongs to the person table, so only
        // this user's person rows can join.
        statement.append(" AND " + PersonInfoTable.OWNER.COLUMN_NAME + "='"+escapeSql(owner)+"'");
        statement.append(") PT");
        statement.append(" ON PT." + PersonInfoTable.ID.COLUMN_NAME 
                + "=" + LockInfoTable.TABLE_NAME + "." + LockInfoTable.PERSON_ID.COLUMN_NAME + " ");
        // A second owner filter on the lock side, so both the person and the lock must belong to
        // this user.
        statement.append(" WHERE " + LockInfoTable.TABLE_NAME + 
                "." + LockInfoTable.OWNER.COLUMN_NAME + "='" + escapeSql(owner) + "'");
        
        SQLiteDatabase db = openDataBase();
        Cursor c = null;
        // Any failure in the query or count is caught. It closes the database and returns null,
        // the same as an empty result.
        try {
            c = db.rawQuery(statement.toString(), null);
            if (c.getCount() == 0) {
                EventLog.add("Count = 0");
                c.close();
                db.close();
                c = null;
            }
            else {
                EventLog.add("Count: " + c.getCount());
            }
        } catch(Exception e) {
            EventLog.add("" + e.getStackTrace());
            if(db != null) {
                db.close();
            }
            c = null;
        }
        return c;
    }
    
    /**
     * Loads the consumer's locks on a new background thread and passes the result to the callback
     * from that thread, not the caller's. The callback receives null when there are no locks or
     * when loading fails.
     */
    public void startLoadingLocksWithCallback(final ServiceConsumer consumer, final LockLoaderCallback loadLockCmdCallback) { 
        Thread t = new Thread(new Runnable() {
            public void run() {
                Cursor c = null;
                Vector<LockInfo> locks = null;
                try {
                    c = getLockInfoByConsumer(consumer);
                    // getVectorLockInfoFromCursor accepts a null cursor and returns null for it,
                    // so an empty query result reaches the callback as null.
                    locks = LockInfoStorage.getVectorLockInfoFromCursor(c);
                    if (c != null) {
                        c.close();
                    }
                } catch (Exception e) {
                    locks = null;
                }
                loadLockCmdCallback.onLocksLoaded(locks);
            }
        });
        t.start();
        return;
    }
    
    /**
     * Maps only the first row into a LockInfo and closes the cursor on both paths. The cursor must
     * be non-null. Numeric columns are read as text and parsed, so a NULL or non-numeric value
     * throws NumberFormatException.
     */
    public static LockInfo getLockInfoFromCursor(Cursor c) {
        LockInfo info = null;
        if (c.getCount() > 0 && c.moveToFirst()) {
            info = new LockInfo();
            info._id = Integer.parseInt(getCursorString(c, LockInfoTable.ID));
            info.address = getCursorString(c, LockInfoTable.ADDRESS);
            info.key = getCursorString(c, LockInfoTable.KEY);
            info.personId = Integer.parseInt(getCursorString(c, LockInfoTable.PERSON_ID));
            info.serverID = getCursorString(c, LockInfoTable.SERVER_PERSON_ID);
            info.deviceName = getCursorString(c, LockInfoTable.DEVICE_NAME);
            info.deviceType = Integer.parseInt(getCursorString(c, LockInfoTable.DEVICE_TYPE));
            info.validFrom = getCursorDate(c, LockInfoTable.VALID_FROM);
            info.validUntil = getCursorDate(c, LockInfoTable.VALID_UNTIL);
            info.batteryStatus = getCursorString(c, LockInfoTable.BATTERY_STATUS);
            info.installedVersion = getCursorString(c, LockInfoTable.INSTALLED_VERSION);
            info.recommendedVersion = getCursorString(c, LockInfoTable.RECOMMENDED_VERSION);
            info.checksumVersion = Integer.parseInt(getCursorString(c, LockInfoTable.CHECKSUM_VERSION));
            info.batteryHealth = Integer.parseInt(getCursorString(c, LockInfoTable.BATTERY_HEALTH));
            info.batteryLevel = Integer.parseInt(getCursorString(c, LockInfoTable.BATTERY_LEVEL));
            info.owner = getCursorString(c, LockInfoTable.OWNER);
            info.description = getCursorString(c, LockInfoTable.DESCRIPTION);
            info.serialNumber = getCursorString(c, LockInfoTable.SERIAL_NUMBER);
            info.lockHoldTime = Integer.parseInt(getCursorString(c, LockInfoTable.LOCK_HOLD_TIME));
            c.close();
        } else {
            c.close();
            info = null;
        }
        return info;
    }
    
    /**
     * Builds one LockInfo for each row, from first to last, with the same field mapping as
     * getLockInfoFromCursor. It closes the cursor and returns null only when there are no rows;
     * otherwise closing is left to the caller.
     */
    public static Vector<LockInfo> getLockInfo(Cursor c) {
        Vector<LockInfo> v = new Vector<LockInfo>();
        if (c.getCount() > 0) {
            c.moveToFirst();
            while(!c.isAfterLast()) {
                LockInfo li = new LockInfo(); 
                li._id = Integer.parseInt(getCursorString(c, LockInfoTable.ID));
                li.address = getCursorString(c, LockInfoTable.ADDRESS);
                li.key = getCursorString(c, LockInfoTable.KEY);
                li.personId = Integer.parseInt(getCursorString(c, LockInfoTable.PERSON_ID));
                li.serverID = getCursorString(c, LockInfoTable.SERVER_PERSON_ID);
                li.deviceName = getCursorString(c, LockInfoTable.DEVICE_NAME);
                li.deviceType = Integer.parseInt(getCursorString(c, LockInfoTable.DEVICE_TYPE));
                li.validFrom = getCursorDate(c, LockInfoTable.VALID_FROM);
                li.validUntil = getCursorDate(c, LockInfoTable.VALID_UNTIL);
                li.batteryStatus = getCursorString(c, LockInfoTable.BATTERY_STATUS);
                li.installedVersion = getCursorString(c, LockInfoTable.INSTALLED_VERSION);
                li.recommendedVersion = getCursorString(c, LockInfoTable.RECOMMENDED_VERSION);
                li.checksumVersion = Integer.parseInt(getCursorString(c, LockInfoTable.CHECKSUM_VERSION));
                li.batteryHealth = Integer.parseInt(getCursorString(c, LockInfoTable.BATTERY_HEALTH));
                li.batteryLevel = Integer.parseInt(getCursorString(c, LockInfoTable.BATTERY_LEVEL));
                li.owner = getCursorString(c, LockInfoTable.OWNER);
                li.description = getCursorString(c, LockInfoTable.DESCRIPTION);
                li.serialNumber = getCursorString(c, LockInfoTable.SERIAL_NUMBER);
                li.lockHoldTime = Integer.parseInt(getCursorString(c, LockInfoTable.LOCK_HOLD_TIME));
                v.add(li);
                c.moveToNext();
            }
        } else {
            c.close();
            v = null;
        }
        return v;
    }
    
    /**
     * Fills a reduced set of fields (no ids, owner, battery or firmware data) from the cursor's
     * current position without moving it, then closes the cursor.
     */
    public static LockInfo getLockInfoFromCursorAllLocks(Cursor c) {
        LockInfo info = null;
       if (c.getCount() > 0) {
            info = new LockInfo();
            info.address = getCursorString(c, LockInfoTable.ADDRESS);
            info.key = getCursorString(c, LockInfoTable.KEY);
            info.deviceName = getCursorString(c, LockInfoTable.DEVICE_NAME);
            info.deviceType = Integer.parseInt(getCursorString(c, LockInfoTable.DEVICE_TYPE));
            info.validFrom = getCursorDate(c, LockInfoTable.VALID_FROM);
            info.validUntil = getCursorDate(c, LockInfoTable.VALID_UNTIL);
            info.description = getCursorString(c, LockInfoTable.DESCRIPTION);
            info.serialNumber = getCursorString(c, LockInfoTable.SERIAL_NUMBER);
            info.lockHoldTime = Integer.parseInt(getCursorString(c, LockInfoTable.LOCK_HOLD_TIME));
            c.close();
        } else {
            c.close();
            info = null;
        }
        return info;
    }
    
    /**
     * Returns every lock row of this owner, or null after closing the cursor when the owner has
     * none.
     */
    public Cursor getLockInfoAllLocks() {
        String[] queryColums = {
            LockInfoTable.ADDRESS.getCOLUMN_NAME(),
            LockInfoTable.KEY.getCOLUMN_NAME(),
            LockInfoTable.PERSON_ID.getCOLUMN_NAME(),
            LockInfoTable.ID.getCOLUMN_NAME(),
            LockInfoTable.SERVER_PERSON_ID.getCOLUMN_NAME(),
            LockInfoTable.DEVICE_NAME.getCOLUMN_NAME(),
            LockInfoTable.DEVICE_TYPE.getCOLUMN_NAME(),
            LockInfoTable.VALID_FROM.getCOLUMN_NAME(),
            LockInfoTable.VALID_UNTIL.getCOLUMN_NAME(),
            LockInfoTable.BATTERY_STATUS.getCOLUMN_NAME(),
            LockInfoTable.INSTALLED_VERSION.getCOLUMN_NAME(),
            LockInfoTable.RECOMMENDED_VERSION.getCOLUMN_NAME(),
            LockInfoTable.CHECKSUM_VERSION.getCOLUMN_NAME(),
            LockInfoTable.BATTERY_LEVEL.getCOLUMN_NAME(), 
            LockInfoTable.BATTERY_HEALTH.getCOLUMN_NAME() , 
            LockInfoTable.DESCRIPTION.getCOLUMN_NAME(), 
            LockInfoTable.SERIAL_NUMBER.getCOLUMN_NAME(), 
            LockInfoTable.LOCK_HOLD_TIME.getCOLUMN_NAME(),
            LockInfoTable.OWNER.getCOLUMN_NAME() };
        
        StringBuilder statement = new StringBuilder("SELECT  ");
        for (int pos = 0; pos < queryColums.length; pos++) {
            statement.append(queryColums[pos]);
            if (pos < queryColums.length - 1) {
                statement.append(",");
            }
        }
        statement.append(" FROM ");
        statement.append(LockInfoTable.TABLE_NAME);
        statement.append(" WHERE " + LockInfoTable.TABLE_NAME 
                    + "." + LockInfoTable.OWNER.COLUMN_NAME + "='"+escapeSql(owner)+"'");
               
        SQLiteDatabase db = openDataBase();
        Cursor c = db.rawQuery(statement.toString(), null);
        if (c.getCount() == 0) {
            c.close();
            c = null;
        }
        return c;
    }
    
    /**
     * Takes only the recommended firmware version from the first row into an otherwise empty
     * LockInfo, and closes the cursor.
     */
    public static LockInfo getLockInfoFromCursorFirwmaresRecommended(Cursor c) {
        LockInfo info = null;
       if (c.getCount() > 0  && c.moveToFirst()) {
            info = new LockInfo();
            info.recommendedVersion = getCursorString(c, LockInfoTable.RECOMMENDED_VERSION);
            c.close();
        } else {
            c.close();
            info = null;
        }
        return info;
    }
    
    
    /**
     * Lists the distinct recommended versions across the whole table, for every owner. For
     * example, rows with 1.2, 1.2 and 1.3 give two result rows. Returns null when the table is
     * empty.
     */
    public Cursor getLockFirwmaresRecommended() {
        String[] queryColums = {
            LockInfoTable.RECOMMENDED_VERSION.getCOLUMN_NAME() };
        
        StringBuilder statement = new StringBuilder("SELECT DISTINCT ");
        for (int pos = 0; pos < queryColums.length; pos++) {
            statement.append(queryColums[pos]);
            if (pos < queryColums.length - 1) {
                statement.append(",");
            }
        }
        statement.append(" FROM ");
        statement.append(LockInfoTable.TABLE_NAME);
        statement.append(" ");
        
        SQLiteDatabase db = openDataBase();
        Cursor c = db.rawQuery(statement.toString(), null);
        if (c.getCount() == 0) {
            c.close();
            c = null;
        }
        return c;
    }
    
    /**
     * Takes only the checksum from the first row, parsed as an int, into an otherwise empty
     * LockInfo, and closes the cursor.
     */
    public static LockInfo getLockInfoFromCursorChecksum(Cursor c) {
        LockInfo info = null;
       if (c.getCount() > 0  && c.moveToFirst()) {
            info = new LockInfo();
            info.checksumVersion = Integer.parseInt(getCursorString(c, LockInfoTable.CHECKSUM_VERSION));
            c.close();
        } else {
            c.close();
            info = null;
        }
        return info;
    }
    
    /**
     * Sets the installed version on every row with this address, whatever its owner or server
     * person id, and logs how many rows changed. SQLException is swallowed.
     */
    public void updateInstalledVersion(String address, String installedVersion) {
        try {
            StringBuilder whereClause = new StringBuilder();
            whereClause.append(
                    LockInfoTable.TABLE_NAME + "." + LockInfoTable.ADDRESS.getCOLUMN_NAME()
                    + " ='"+ escapeSql(address) + "'");
            EventLog.add(TAG + "updateInstalledVersion: " + whereClause.toString());

            ContentValues initialValues = new ContentValues();
            initialValues.put(LockInfoTable.INSTALLED_VERSION.getCOLUMN_NAME(), installedVersion);
            
            SQLiteDatabase db = openDataBase();
            int res = db.update(LockInfoTable.TABLE_NAME, initialValues, whereClause.toString(), null);
            EventLog.add(TAG + "updateInstalledVersion: " + res + " records.");
        } catch (SQLException ex) {
        }
    }
    
    /**
     * Sets the recommended version on every row with this address, for every owner, and logs the
     * updated row count. Failures are silently ignored.
     */
    public void updateRecomendedVersion(String address, String recomendedVersion) {
        try {
            StringBuilder whereClause = new StringBuilder();
            whereClause.append(
                    LockInfoTable.TABLE_NAME + "." + LockInfoTable.ADDRESS.getCOLUMN_NAME()
                    + " ='"+ escapeSql(address) + "'");
            EventLog.add(TAG + "updateRecomendedVersion: " + whereClause.toString());
            ContentValues initialValues = new ContentValues();
            initialValues.put(LockInfoTable.RECOMMENDED_VERSION.getCOLUMN_NAME(), recomendedVersion);
            SQLiteDatabase db = openDataBase();
            int res = db.update(LockInfoTable.TABLE_NAME, initialValues, whereClause.toString(), null);
            EventLog.add(TAG + "updateRecomendedVersion: " + res + " records.");
        } catch (SQLException ex) {
            
        }
    }
    
    /**
     * Returns the distinct checksum values stored for rows whose recommended version equals
     * version, or null when there are none.
     */
    public Cursor getChecksumForFirwmare(String version) {
        String[] queryColums = {
            LockInfoTable.CHECKSUM_VERSION.getCOLUMN_NAME(), };
        
        StringBuilder statement = new StringBuilder("SELECT DISTINCT ");
        
        for (int pos = 0; pos < queryColums.length; pos++) {
            statement.append(queryColums[pos]);
            if (pos < queryColums.length - 1) {
                statement.append(",");
            }
        }
        statement.append(" FROM ");
        statement.append(LockInfoTable.TABLE_NAME);
        
        statement.append(" WHERE " + LockInfoTable.RECOMMENDED_VERSION.COLUMN_NAME + "='");
        statement.append(escapeSql(version));
        statement.append("'");
        
        SQLiteDatabase db = openDataBase();
        Cursor c = db.rawQuery(statement.toString(), null);
        if (c.getCount() == 0) {
            c.close();
            c = null;
        }
        return c;
    }
    
    /**
     * Writes the checksum into every row that recommends this version, for all owners. The int is
     * placed straight into the SQL text because it is numeric; only the version string is quoted
     * and escaped.
     */
    public void updateChecksum(String version, int checksum) {
        try {
            String statement =  "UPDATE " + LockInfoTable.TABLE_NAME 
                    + " SET " + LockInfoTable.CHECKSUM_VERSION.getCOLUMN_NAME() + " = " + checksum 
                    + " WHERE " + LockInfoTable.TABLE_NAME + "." + LockInfoTable.RECOMMENDED_VERSION.getCOLUMN_NAME() 
                    + " = '" + escapeSql(version) + "'";
            
            EventLog.add("updateChecksum: " +statement);
            SQLiteDatabase db = openDataBase();
            db.execSQL(statement);
        } catch (SQLException ex) {
            Log.d(TAG, "Failed to update Checksum. " + ex.getMessage());
        }
    }
    
    /**
     * Wraps getLockInfo so that no exception escapes: errors are logged and give null. The cursor
     * is closed in finally whatever happens, so a null cursor, which makes getLockInfo throw, also
     * ends in null. An empty vector is turned into null too, so callers test only for null.
     */
    public static Vector<LockInfo> getVectorLockInfoFromCursor(Cursor c) {
        Vector<LockInfo> v = null;
        try {
            v =  getLockInfo(c);
        } catch (Exception e) {
            EventLog.add("getVectorLockInfoFromCursor:" + e.getMessage());
            EventLog.add("" + e.getStackTrace());
        } finally {
            EventLog.add("Close cursor");
            if(c != null) {
                c.close();
            }
        }
        if(v != null) {
            if(v.size() <= 0) { 
                EventLog.add("Number of locks: 0");
                v = null;
            }
            else {
                EventLog.add("Number of locks: " + v.size());
            }
            
        }
        return v;
    }
    
    /**
     * getColumnIndexOrThrow throws IllegalArgumentException when the cursor lacks the column,
     * which is why the join query aliases its qualified columns to bare names.
     */
    public static String getCursorString(Cursor c, LockInfoTable col) {
        return c.getString(c.getColumnIndexOrThrow(col.getCOLUMN_NAME()));
    }
    
    /**
     * Parses the stored millisecond text into a Date. For example, 0 gives the start of the epoch;
     * a NULL or non-numeric value throws NumberFormatException.
     */
    public static Date getCursorDate(Cursor c, LockInfoTable col) {
        String s = getCursorString(c, col);
        Long l = Long.parseLong(s);
        Date d = new Date(l);
        return d;
    }
    
    /**
     * Deletes every row with this Bluetooth address regardless of owner or server person id, and
     * logs the number of rows removed.
     */
    public void deleteLock(String btAddress) {
        String where = LockInfoTable.ADDRESS.COLUMN_NAME + " = ?";
        String[] whereArgs = {btAddress};
        
        SQLiteDatabase db = openDataBase();
        int res = db.delete(LockInfoTable.TABLE_NAME, where, whereArgs);
        EventLog.add("deleted lock = " + res);
    }
}
