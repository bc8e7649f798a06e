/*
 * Keeps a local SQLite copy of lock records received from a server and reads them back as cursors
 * or LockInfo objects. The owner name is fixed in the constructor; inserts and all four query
 * methods are scoped by it, while the update and delete methods match rows without it. Saving
 * replaces earlier rows with the same address, owner and server person id by deleting them before
 * inserting. Query methods build SQL text, return a Cursor, or null when nothing matches, and the
 * static readers turn rows into LockInfo objects by parsing numbers and timestamps from column
 * strings. The cleanup methods select lock rows through a correlated subquery on the person info
 * table and delete them one id at a time.
 */
package unnamed;

import java.io.IOException;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import java.util.Date;
import java.util.Vector;

import se.evvitor.sttmobile.data.LockInfo;
import se.evvitor.sttmobile.data.ServiceConsumer;
import se.evvitor.sttmobile.data.User;
import se.evvitor.sttmobile.storage.schema.LockInfoTable;
import se.evvitor.sttmobile.storage.schema.PersonInfoTable;

/* Store information about all locks from server in the local db.
 */
public class LockInfoStore extends LocalDatabase {

    /** Log tag */
    private static final String TAG = LockInfoStore.class.getSimpleName();
    
    
    /** Writable database connection */
    private SQLiteDatabase database3 = null;
    
    /** Application context */
    private final Context context;
    
    /** Database helper */
    private final SttMobileDbHelper dbHelper;
    
    /** Owner of lock data */
    private final String owner;
    
    /** Construct store.
     *
     * @param context Application context
     */
    public LockInfoStore(Context context) {
        // The context is used only during construction, to get the helper and, when needed, to
        // load the user.
        this.context = context;
        // getDatabase3 opens its writable connection through this helper.
        this.dbHelper = getHelper(context);
        
    	// Get user name from the session, or load the user if the session has none
    	User user = UserSession.getInstance().user;
        
        // The session user is preferred; when it is missing or its name is null or empty, loadUser
        // supplies one from the context.
        if (user == null || TextUtils.isEmpty(user.name)) {
        	user = loadUser(context);
        }
        
        // loadUser must return a non-null User, otherwise reading name fails. Because owner is
        // final, this store keeps the same owner for its whole life, even if the session user
        // later changes.
        this.owner = user.name;
    }
    
    /**
     * Internal method to get and open database connection. If the database is not already opened, open it
     * through the helper, else return the existing database connection.
     *
     * @return an opened writable SqLiteDatabase instance.
     */
    private SQLiteDatabase getDatabase3() {
    	// Lazily opens the connection: on the first call, or after it has been closed, a new
    	// writable connection comes from the helper. Otherwise the cached one is reused, and the
    	// isOpen call in the last branch does not change the result.
    	if (database3 == null) {
    		// Create or open database connection
			database3 = dbHelper.getWritableDatabase();
		} else if (!database3.isOpen())	{
			// Database had been closed: reopen
			database3 = dbHelper.getWritableDatabase();
		} else {
		    // Database is open
		    database3.isOpen();
		}
    	
    	// Returns the same cached instance on every call until that connection is closed.
    	return database3;
    }
	
	/** Save lock info from server to the local db.
	 *
	 * @param lockInfo An unpacked lock info value.
	 * @param server_person_id unique id for person, provided by the server.
	 * */
    public final void saveLockInfo(LockInfo lockInfo, String server_person_id) throws IOException {
    	// Extract single value from lock info object
    	long personId = lockInfo.personId;
		// Each field is copied into a local before the row is built. Null strings become SQL NULL
		// in ContentValues, while primitive ints and the long personId are always written.
		String address = lockInfo.address;
		String key = lockInfo.key;
		String deviceName = lockInfo.deviceName;
		int deviceType = lockInfo.deviceType;
    	int legacyDeviceType = lockInfo.legacyDeviceType;
		// validFrom and validUntil are taken together. validFrom decides whether dates are written.
		Date validFrom = lockInfo.validFrom;
		// validUntil is written only when validFrom is set and it is not null itself.
		Date validUntil = lockInfo.validUntil;
		String batteryStatus = lockInfo.batteryStatus;
		String installedVersion = lockInfo.installedVersion;
		String recommendedVersion = lockInfo.recommendedVersion;
		int checksumVersion = lockInfo.checksumVersion;
		int batteryLevel = lockInfo.batteryLevel;
		int batteryHealth = lockInfo.batteryHealth;
		String description = lockInfo.description;
		String serialNumber = lockInfo.serialNumber;
		int lockHoldTime = lockInfo.lockHoldTime;
		int installationType = lockInfo.installationType;
      
	    // The delete runs on this connection; the insert below asks getDatabase again rather than
	    // reusing this local.
	    SQLiteDatabase database = getDatabase();
		// Delete old duplicate data
		try {			
			// Matches the same address, owner and server person id triple that the insert writes.
			// Any number of earlier rows for that triple are removed, so a successful call leaves
			// exactly one row for it.
			String whereClause = LockInfoTable.ADDRESS.getCOLUMN_NAME() + " = ? And "
	            + LockInfoTable.OWNER.getCOLUMN_NAME() + " = ? And "
	            + LockInfoTable.SERVER_PERSON_ID.getCOLUMN_NAME() + "= ?";
	        // Bound values follow the order of the placeholders: address, then owner, then server
	        // person id.
	        String[] whereArgs = new String[] {address, owner, server_person_id};
	        
			// The count of deleted rows is not used; zero matches is the normal case for a new
			// lock.
			database.delete(LockInfoTable.TABLE_NAME, whereClause, whereArgs);
		} catch (SQLException e) {
			// A failed delete is only logged and the insert still runs, so the older row may then
			// stay beside the new one.
			MessageLog.log("Failed to delete lock info.: " + e.getMessage());
		}
		
		// Create new record with lock data
		ContentValues values = new ContentValues();
		
		// personId is stored as a long here, but the readers parse it back with Integer.parseInt,
		// so values outside the int range will not read back.
		values.put(LockInfoTable.PERSON_ID.getCOLUMN_NAME(), personId);	 
		values.put(LockInfoTable.SERVER_PERSON_ID.getCOLUMN_NAME(), server_person_id);
		values.put(LockInfoTable.ADDRESS.getCOLUMN_NAME(), address);		
		values.put(LockInfoTable.KEY.getCOLUMN_NAME(), key);
		values.put(LockInfoTable.DEVICE_NAME.getCOLUMN_NAME(), deviceName);		
		values.put(LockInfoTable.DEVICE_TYPE.getCOLUMN_NAME(), deviceType);
		values.put(LockInfoTable.LEGACY_DEVICE_TYPE.getCOLUMN_NAME(), legacyDeviceType);
		// Dates are stored as epoch milliseconds from getTime and read back by getColumnDate. If
		// validFrom is null, neither date column is written, even when validUntil is set.
		if (validFrom != null) {
			values.put(LockInfoTable.VALID_FROM.getCOLUMN_NAME(), validFrom.getTime());
			if (validUntil != null) {
				values.put(LockInfoTable.VALID_UNTIL.getCOLUMN_NAME(), validUntil.getTime());
			}
		}
		values.put(LockInfoTable.BATTERY_STATUS.getCOLUMN_NAME(), batteryStatus);
		// The owner comes from this store's constructor, not from the LockInfo, so the row belongs
		// to the user this store was built for.
		values.put(LockInfoTable.OWNER.getCOLUMN_NAME(), owner);
		values.put(LockInfoTable.INSTALLED_VERSION.getCOLUMN_NAME(), installedVersion);
		values.put(LockInfoTable.RECOMMENDED_VERSION.getCOLUMN_NAME(), recommendedVersion);
		values.put(LockInfoTable.CHECKSUM_VERSION.getCOLUMN_NAME(), checksumVersion);
		values.put(LockInfoTable.BATTERY_LEVEL.getCOLUMN_NAME(), batteryLevel);
		values.put(LockInfoTable.BATTERY_HEALTH.getCOLUMN_NAME(), batteryHealth);
		values.put(LockInfoTable.DESCRIPTION.getCOLUMN_NAME(), description);
		values.put(LockInfoTable.SERIAL_NUMBER.getCOLUMN_NAME(), serialNumber);
	    values.put(LockInfoTable.LOCK_HOLD_TIME.getCOLUMN_NAME(), lockHoldTime);
		// The insert that follows uses insert rather than insertOrThrow, so a failed insert
		// returns -1 without throwing, and that result is not checked.
		values.put(LockInfoTable.INSTALLATION_TYPE.getCOLUMN_NAME(), installationType);
		
		// Insert new row
		getDatabase().insert(LockInfoTable.TABLE_NAME, null, values);
    }
    
    /**
     * Save the given values as lock info to local database.
     */
    private void saveLockInfoValues(long personId, String address, String key, String deviceName, int deviceType, int legacyDeviceType,
        String server_person_id, Date validFrom, Date validUntil, String batteryStatus, String installedVersion, String recommendedVersion,
        int checksumVersion, int batteryLevel, int batteryHealth, String description, String serialNumber,
        int lockHoldTime, int installationType) {

	    // Does the same delete-then-insert as saveLockInfo, but from separate values instead of a
	    // LockInfo object.
	    SQLiteDatabase database = getDatabase();
		
		// Delete old duplicate data
		try {			
			// Uses the same address, owner and server person id key as saveLockInfo, so both
			// methods replace each other's rows.
			String whereClause =  LockInfoTable.ADDRESS.getCOLUMN_NAME() + " = ? And "
	                            +LockInfoTable.OWNER.getCOLUMN_NAME() + " = ? And " 
	                            +LockInfoTable.SERVER_PERSON_ID.getCOLUMN_NAME() + "= ?"; 
	        String[] whereArgs = new String[] {address, owner, server_person_id};
			database.delete(LockInfoTable.TABLE_NAME, whereClause, whereArgs);
		} catch (SQLException e) {
			// As in saveLockInfo, a failed delete is only logged and the insert still follows.
			MessageLog.log("Failed to delete lock info.: " + e.getMessage());
		}
		
		// Create new record with lock data
		ContentValues values = new ContentValues();
		
		values.put(LockInfoTable.PERSON_ID.getCOLUMN_NAME(), personId);	 
		values.put(LockInfoTable.SERVER_PERSON_ID.getCOLUMN_NAME(), server_person_id);				
		values.put(LockInfoTable.ADDRESS.getCOLUMN_NAME(), address);		
		values.put(LockInfoTable.KEY.getCOLUMN_NAME(), key);
		values.put(LockInfoTable.DEVICE_NAME.getCOLUMN_NAME(), deviceName);		
		values.put(LockInfoTable.DEVICE_TYPE.getCOLUMN_NAME(), deviceType);
		values.put(LockInfoTable.LEGACY_DEVICE_TYPE.getCOLUMN_NAME(), legacyDeviceType);
		// Unlike saveLockInfo, both dates are written together here, so a caller that passes a
		// validFrom must also pass a non-null validUntil.
		if (validFrom != null) {
			values.put(LockInfoTable.VALID_FROM.getCOLUMN_NAME(), validFrom.getTime());
			values.put(LockInfoTable.VALID_UNTIL.getCOLUMN_NAME(), validUntil.getTime());
		}
		values.put(LockInfoTable.BATTERY_STATUS.getCOLUMN_NAME(), batteryStatus);
		values.put(LockInfoTable.OWNER.getCOLUMN_NAME(), owner);
		values.put(LockInfoTable.INSTALLED_VERSION.getCOLUMN_NAME(), installedVersion);
		values.put(LockInfoTable.RECOMMENDED_VERSION.getCOLUMN_NAME(), recommendedVersion);
		values.put(LockInfoTable.CHECKSUM_VERSION.getCOLUMN_NAME(), checksumVersion);
		values.put(LockInfoTable.BATTERY_LEVEL.getCOLUMN_NAME(), batteryLevel);
		values.put(LockInfoTable.BATTERY_HEALTH.getCOLUMN_NAME(), batteryHealth);
		values.put(LockInfoTable.DESCRIPTION.getCOLUMN_NAME(), description);
		values.put(LockInfoTable.SERIAL_NUMBER.getCOLUMN_NAME(), serialNumber);
	    values.put(LockInfoTable.LOCK_HOLD_TIME.getCOLUMN_NAME(), lockHoldTime);
		values.put(LockInfoTable.INSTALLATION_TYPE.getCOLUMN_NAME(), installationType);
		// The returned row id is ignored; -1 on failure is not reported to the caller.
		getDatabase().insert(LockInfoTable.TABLE_NAME, null, values);
    }

	/**
	 * Delete all data from the lock info table.
	 *
	 */
    public final void deleteAllLockInfo() {
    	// Any SQLException is swallowed, so a caller cannot tell whether the table was emptied.
    	try {
    		// The where clause "1" is always true, so every row goes regardless of owner; passing
    		// it rather than null makes delete return the number of removed rows.
    		getDatabase().delete(LockInfoTable.TABLE_NAME, "1", null);
    	} catch (SQLException se) {
    		
    	}
    }
    
    /**
     * Delete unprotected lock info from table.
     */
    public final void deleteUnprotectedLockInfo() {
    	try {
    		// Selects lock rows whose person row has a remove-protected value other than 1. Under
    		// SQL rules a NULL in that column does not satisfy "!= 1", and lock rows with no
    		// matching person row fail the EXISTS test, so both kinds are kept.
    		String SQL_QUERY = "SELECT * FROM " + LockInfoTable.TABLE_NAME + 
    							" WHERE EXISTS "+ 
    							"(SELECT * FROM " +
    							PersonInfoTable.TABLE_NAME +
    							" WHERE "+ PersonInfoTable.TABLE_NAME + "." + 
    							PersonInfoTable.REMOVE_PROTECTED.getCOLUMN_NAME() +
    							" != 1 AND " + PersonInfoTable.TABLE_NAME + "." +
    							PersonInfoTable.ID.getCOLUMN_NAME() + " =" +
    							LockInfoTable.TABLE_NAME + "." +
    							LockInfoTable.PERSON_ID.getCOLUMN_NAME() + ")";
    		
    		// The complete SQL text is logged before it runs.
    		MessageLog.log("deleteAllLockInfoExceptProtectedNEw: "+ SQL_QUERY);
    		SQLiteDatabase database = getDatabase();
    		// No arguments are bound; every value in this statement is a column or table name.
    		Cursor c = database.rawQuery(SQL_QUERY, null);
    		// The count check must come before the do-while, because the loop body reads the
    		// current row before testing for more rows.
    		if (c.getCount() > 0) {
    			c.moveToFirst();
    			do {
    				// The id is read as text and parsed, then used as a bound argument to remove
    				// exactly that row.
    				long lock_id = Long.parseLong(getColumnString(c, LockInfoTable.ID));
    				String whereClause = LockInfoTable.ID.COLUMN_NAME + " = ?";
    				String[] whereArgs = new String[] {lock_id + ""};
    				// Each delete runs while the select cursor is still open, on the same
    				// connection.
    				int unprotected_lock = database.delete(LockInfoTable.TABLE_NAME, whereClause, whereArgs);
    				// Logs how many rows were removed for this id.
    				MessageLog.log("Deleted lock is: " + unprotected_lock);
    			} while (c.moveToNext());
    		}
    		// The cursor is closed only after every matching row has been handled.
    		if (c != null) {
				c.close();
			}
    	} catch (SQLException e){
    		MessageLog.log("Failed to delete lock info. "+ e.getMessage());
    	}
    }
    
    /**
     * Delete the lock info of persons marked as deleted.
     *
     */
    public final void deleteRemovedPersonLockInfo() {
    	try {
    		// Same pattern as deleteUnprotectedLockInfo, but it matches persons whose delete flag
    		// equals exactly 1. A NULL flag or a missing person row keeps the lock.
    		String SQL_QUERY = "SELECT * FROM " + LockInfoTable.TABLE_NAME + 
    							" WHERE EXISTS"+
    							" (SELECT * FROM "+ PersonInfoTable.TABLE_NAME +
    							" WHERE "+PersonInfoTable.TABLE_NAME + "." + 
    							PersonInfoTable.DELETE_NAME.getCOLUMN_NAME() + "=1 AND "+
    							PersonInfoTable.TABLE_NAME + "." + 
    							PersonInfoTable.ID.getCOLUMN_NAME()	+ "=" +
    							LockInfoTable.TABLE_NAME + "." + LockInfoTable.PERSON_ID.getCOLUMN_NAME() + ")";
    		SQLiteDatabase database = getDatabase();
    		Cursor c = database.rawQuery(SQL_QUERY, null);
    		// Guards the do-while so an empty result never reads a row.
    		if (c.getCount() > 0) {
    			c.moveToFirst();
    			do {
    				// Rows are deleted by their own id, one statement per selected lock, with no
    				// owner filter.
    				long lock_id = Long.parseLong(getColumnString(c, LockInfoTable.ID));
    				String whereClause = LockInfoTable.ID.COLUMN_NAME + " = ?";
    				String[] whereArgs = new String[] {lock_id + ""};
    				database.delete(LockInfoTable.TABLE_NAME, whereClause, whereArgs);
    			} while (c.moveToNext());
    		}
    		// The cursor is closed after the loop; SQLException from either the query or the
    		// deletes is only logged.
    		if (c != null) {
				c.close();
			}
    	} catch (SQLException e){
    		MessageLog.log("Failed to delete lock info. "+ e.getMessage());
    	}
    }
    
	/**
	 * Opens a writable database connection.
	 *
	 */
    public final void openDatabase() {
    	// The connection returned by getDatabase is discarded; the call only ensures it is opened.
    	getDatabase();
    }
       
    /**
     * Query local lock info db of given address.
     *
     * @param address component of lock mac id.
     * @return cursor or null.
     */
    public final Cursor queryLockInfoByAddress(String address) {
        // Stays null only when rawQuery throws; otherwise it is either a non-empty cursor or set
        // back to null below.
        Cursor c = null;
       	
        // Lists every column the static readers need, including ID; a column missing here makes
        // getColumnIndexOrThrow throw in those readers.
        String columns[] = {
        		LockInfoTable.ADDRESS.getCOLUMN_NAME(),			
        		LockInfoTable.KEY.getCOLUMN_NAME(),
        		LockInfoTable.PERSON_ID.getCOLUMN_NAME(),		        		
        		LockInfoTable.ID.getCOLUMN_NAME(),
        		LockInfoTable.SERVER_PERSON_ID.getCOLUMN_NAME(),
        		LockInfoTable.DEVICE_NAME.getCOLUMN_NAME(),		
        		LockInfoTable.DEVICE_TYPE.getCOLUMN_NAME(),
        		LockInfoTable.LEGACY_DEVICE_TYPE.getCOLUMN_NAME(),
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
        		LockInfoTable.INSTALLATION_TYPE.getCOLUMN_NAME(),
        		LockInfoTable.OWNER.getCOLUMN_NAME()};
        
        // Joins the column names with commas and no trailing comma. With three columns a, b, c,
        // the loop yields "SELECT a,b,c".
        StringBuilder query = new StringBuilder();
        query.append("SELECT ");
        for (int i = 0; i < columns.length; i++) {
            query.append(columns[i]);
            if(i < (columns.length-1)) {
            	query.append(",");
            }
        }
        query.append(" FROM ").append(LockInfoTable.TABLE_NAME);                
        	// The address and the owner are bound as parameters instead of being put into the SQL
        	// text.
        	query = query.append(" WHERE " + LockInfoTable.ADDRESS.getCOLUMN_NAME() + "= ?");
              		
        query = query.append(" AND " + LockInfoTable.OWNER.getCOLUMN_NAME() + "= ?");
    
        String[] args =  new String[] {address,owner};
        String sql = query.toString();
        SQLiteDatabase database = getDatabase();
        c = database.rawQuery(sql, args);
        // When no row matches, both the cursor and the database connection are closed and null is
        // returned. A non-empty cursor goes to the caller, who must close it.
        if (c.getCount() == 0) {
            c.close();    
			database.close(); 
            c = null;
        }
        return c;
     
    } 

    /**
     * Get the lock info with the given server ID.
     *
     * @param serverid server id of the person.
     * @return Cursor or null. Caller is responsible to close the cursor.
     */
    public final Cursor queryLockInfoByServerPersonId(String serverid) {
        // Builds the same column list as the address query, but filters on server person id and
        // owner.
        Cursor c = null;
        String columns[] = {
        		LockInfoTable.ADDRESS.getCOLUMN_NAME(),			
        		LockInfoTable.KEY.getCOLUMN_NAME(),
        		LockInfoTable.PERSON_ID.getCOLUMN_NAME(),		        		
        		LockInfoTable.ID.getCOLUMN_NAME(),
        		LockInfoTable.SERVER_PERSON_ID.getCOLUMN_NAME(),
        		LockInfoTable.DEVICE_NAME.getCOLUMN_NAME(),		
        		LockInfoTable.DEVICE_TYPE.getCOLUMN_NAME(),
        		LockInfoTable.LEGACY_DEVICE_TYPE.getCOLUMN_NAME(),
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
        		LockInfoTable.INSTALLATION_TYPE.getCOLUMN_NAME(),
        		LockInfoTable.OWNER.getCOLUMN_NAME()};
        
        StringBuilder query = new StringBuilder();
        query.append("SELECT ");
        for (int i = 0; i < columns.length; i++) {
            query.append(columns[i]);
            if(i < (columns.length-1)) {
            	query.append(",");
            }
        }
        query.append(" FROM ").append(LockInfoTable.TABLE_NAME);                
        	// The server id is written into the SQL text as a literal. sqlEscapeString wraps it in
        	// single quotes and doubles inner quotes, so O'Neil becomes 'O''Neil'.
        	query = query.append(" WHERE " + LockInfoTable.SERVER_PERSON_ID.getCOLUMN_NAME() + "=");
        	// String.valueOf turns a null serverid into the text "null", which then matches only a
        	// stored value spelled that way.
        	query.append(DatabaseUtils.sqlEscapeString(String.valueOf(serverid)));        		
        // The owner is escaped the same way and also written into the SQL text.
        query = query.append(" AND " + LockInfoTable.OWNER.getCOLUMN_NAME() + "=" + DatabaseUtils.sqlEscapeString(String.valueOf(owner)));
    
        String sql = query.toString();
        SQLiteDatabase database = getDatabase();
        c = database.rawQuery(sql,null);
        // Same empty-result handling as queryLockInfoByAddress: the cursor and the database are
        // closed and the caller gets null.
        if (c.getCount() == 0) {
            c.close();    
			database.close(); 
            c = null;
        }
        return c;
     
    } 
    
    /**
     * Get all lock info together with data from the person info table
     * for the consumer with the given Id.
     *
     * @return Cursor or null. Caller is responsible to close the cursor.
     */
    public final Cursor queryLockInfoByConsumer(ServiceConsumer consumer) {
        // Returns the owner's lock rows whose person id belongs to the person row selected for
        // this consumer.
        Cursor c = null;
        String columns[] = {
        		LockInfoTable.ADDRESS.getCOLUMN_NAME(),			
        		LockInfoTable.KEY.getCOLUMN_NAME(),
        		LockInfoTable.PERSON_ID.getCOLUMN_NAME(),		        		
        		LockInfoTable.ID.getCOLUMN_NAME(),
        		LockInfoTable.SERVER_PERSON_ID.getCOLUMN_NAME(),
        		LockInfoTable.DEVICE_NAME.getCOLUMN_NAME(),		
        		LockInfoTable.DEVICE_TYPE.getCOLUMN_NAME(),
        		LockInfoTable.LEGACY_DEVICE_TYPE.getCOLUMN_NAME(),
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
        		LockInfoTable.INSTALLATION_TYPE.getCOLUMN_NAME(),
        		LockInfoTable.OWNER.getCOLUMN_NAME()};
        
        StringBuilder query = new StringBuilder();
        query.append("SELECT ");
        for (int i = 0; i < columns.length; i++) {
            // Each column is qualified with the lock table because the joined subquery also has an
            // ID column. The AS alias keeps the plain name in the cursor, so getColumnIndexOrThrow
            // still finds, for example, ID.
            query.append(LockInfoTable.TABLE_NAME + "." + columns[i] + " AS " + columns[i]);
            if(i < (columns.length-1)) {
            	query.append(",");
            }
        }
        
        query.append(" FROM ");
        query.append(LockInfoTable.TABLE_NAME);
        
        // Join lock info with the person info of the consumer
        query.append(" INNER JOIN ");
        // The subquery PT selects only the person rows for this consumer, with their server id and
        // row id.
        query.append("(");
        query.append("SELECT ");
        query.append(PersonInfoTable.TABLE_NAME + "." + PersonInfoTable.SERVER_ID.getCOLUMN_NAME());
        query.append("," + PersonInfoTable.TABLE_NAME + "." + PersonInfoTable.ID.getCOLUMN_NAME());
        query.append(" FROM ");
        query.append(PersonInfoTable.TABLE_NAME);
        // A non-empty serverId picks the person by server id. Otherwise the ssn is used, so a
        // consumer with serverId "" is matched by ssn, and a null ssn becomes the text "null".
        if (consumer.serverId != null && consumer.serverId.length() > 0) {
        	query.append(" WHERE ");
        	query.append(PersonInfoTable.TABLE_NAME + "." + PersonInfoTable.SERVER_ID.getCOLUMN_NAME() + "=" + DatabaseUtils.sqlEscapeString(String.valueOf(consumer.serverId)));
        } else {
        	query.append(" WHERE ");
            query.append(PersonInfoTable.TABLE_NAME + "." + PersonInfoTable.SSN.getCOLUMN_NAME() + "=" + DatabaseUtils.sqlEscapeString(String.valueOf(consumer.ssn)));
        }
    	// OWNER is unqualified here, but the person info table is the only table inside the
    	// subquery, so it refers to that table's column.
    	query.append(" AND " + PersonInfoTable.OWNER.getCOLUMN_NAME() + "=" + DatabaseUtils.sqlEscapeString(String.valueOf(owner)));        
        query.append(") PT");
        
        // by the id
        query.append(" ON ");
        // Lock rows join to PT on the person's local id, not on the server id.
        query.append("PT." + PersonInfoTable.ID.getCOLUMN_NAME() + "=");
        query.append(LockInfoTable.TABLE_NAME + "." + LockInfoTable.PERSON_ID.getCOLUMN_NAME() + " ");
        
        query.append(" WHERE ");
        // The outer filter applies the owner again, this time to the lock rows.
        query.append(LockInfoTable.TABLE_NAME + "." + LockInfoTable.OWNER.getCOLUMN_NAME() + "=" + DatabaseUtils.sqlEscapeString(String.valueOf(owner)));

        String SQL_STATEMENT = query.toString();
        
        SQLiteDatabase database = getDatabase();
        // Any exception during the query or count yields null and closes the database, instead of
        // reaching the caller.
        try {
	        c = database.rawQuery(SQL_STATEMENT, null);
	        // An empty result closes the cursor and the database, as in the other owner-scoped
	        // queries.
	        if (c.getCount() == 0) {
	        	MessageLog.log("Count = 0");
	            c.close();    
				database.close(); 
	            c = null;
	        } else {
	        	// Logs the row count of a non-empty cursor, which is then returned open for the
	        	// caller to close.
	        	MessageLog.log("Count: "+ c.getCount());	        	 
	        }
        } catch (Exception e ) {
        	MessageLog.log(""+e.getStackTrace());
        	c = null;
        	if (database != null) {        		
        		database.close();                
        	}
        }
        return c;
    }

    /**
     * Asynchronically fetch all lock info linked to the given consumer and call the given callback.
     *
     * @param consumer for whom to fetch the locks.
     * @param loadCallback callback to call with the found locks.
     */
    public final void fetchLockInfoAsync(ServiceConsumer consumer, LoadCallback loadCallback) {
        // The query and the callback are left to ConsumerLoadTask on a new thread. This method
        // returns at once and keeps no reference to that thread.
        Thread loadThread = new Thread(new ConsumerLoadTask(this, consumer, loadCallback));
        loadThread.start();
    }
	
    /**
     * Read first row to LockInfo object and close cursor.
     *
     * @param c to get values from.
     * @return a LockInfo with the read values from the cursor.
     */    
    public static LockInfo readFirstLockInfo(Cursor c) {
        
    	// Returns null for an empty cursor and closes the cursor in both branches after a
    	// successful read. Only the first row is read; any other rows are ignored.
    	LockInfo lock = null;
        if ((c.getCount() > 0) && c.moveToFirst()) {
        	lock = new LockInfo(); // return a LockInfo Object
            // Numeric columns arrive as strings and go through Integer.parseInt. A NULL value, or
            // a number beyond the int range, throws NumberFormatException before the cursor is
            // closed.
            lock._id = Integer.parseInt((getColumnString(c, LockInfoTable.ID)));
            lock.address = getColumnString(c, LockInfoTable.ADDRESS);
            lock.key = getColumnString(c, LockInfoTable.KEY);
            lock.personId = Integer.parseInt((getColumnString(c, LockInfoTable.PERSON_ID)));
            lock.serverID = getColumnString(c, LockInfoTable.SERVER_PERSON_ID);
            lock.deviceName = getColumnString(c, LockInfoTable.DEVICE_NAME);    		        
            lock.deviceType = Integer.parseInt((getColumnString(c, LockInfoTable.DEVICE_TYPE)));
            lock.legacyDeviceType = Integer.parseInt((getColumnString(c, LockInfoTable.LEGACY_DEVICE_TYPE))); 
            // getColumnDate turns a NULL date column into the current time, so an unset validity
            // date reads back as "now".
            lock.validFrom = getColumnDate(c, LockInfoTable.VALID_FROM);
            lock.validUntil = getColumnDate(c, LockInfoTable.VALID_UNTIL); 
            lock.batteryStatus = getColumnString(c, LockInfoTable.BATTERY_STATUS);
            lock.installedVersion = getColumnString(c, LockInfoTable.INSTALLED_VERSION);
            lock.recommendedVersion = getColumnString(c, LockInfoTable.RECOMMENDED_VERSION);
            lock.checksumVersion = Integer.parseInt((getColumnString(c, LockInfoTable.CHECKSUM_VERSION)));
            lock.batteryHealth = Integer.parseInt((getColumnString(c, LockInfoTable.BATTERY_HEALTH)));
            lock.batteryLevel = Integer.parseInt((getColumnString(c, LockInfoTable.BATTERY_LEVEL)));
            lock.owner = getColumnString(c, LockInfoTable.OWNER);
            lock.description = getColumnString(c, LockInfoTable.DESCRIPTION);
            lock.serialNumber = getColumnString(c, LockInfoTable.SERIAL_NUMBER);
            lock.lockHoldTime = Integer.parseInt((getColumnString(c, LockInfoTable.LOCK_HOLD_TIME)));
            lock.installationType = Integer.parseInt((getColumnString(c, LockInfoTable.INSTALLATION_TYPE)));
            c.close();	
            
        } else {
        	c.close();
        }
        return lock;
    }
    
    /**
     * Read all rows to LockInfo objects. The cursor is closed only when it is empty.
     *
     * @param c to read values from.
     * @return a Vector with LockInfo objects, or null if the cursor is empty.
     */
    private static Vector readLockInfoList(Cursor c) {
    	// Unlike readLockInfoListSafely, a non-empty cursor is left open here, positioned after
    	// its last row; only an empty cursor is closed.
    	Vector vLocks = new Vector();
        if (c.getCount() > 0) {
            c.moveToFirst();
            // Walks from the first row until isAfterLast, adding one LockInfo per row in cursor
            // order.
            while( c.isAfterLast() == false ) {
            	LockInfo lockInfo = new LockInfo();
            	lockInfo._id = Integer.parseInt((getColumnString(c, LockInfoTable.ID)));
                lockInfo.address = getColumnString(c, LockInfoTable.ADDRESS);
                lockInfo.key = getColumnString(c, LockInfoTable.KEY);
                lockInfo.personId = Integer.parseInt((getColumnString(c, LockInfoTable.PERSON_ID)));
                lockInfo.serverID = getColumnString(c,  LockInfoTable.SERVER_PERSON_ID);
                lockInfo.deviceName = getColumnString(c, LockInfoTable.DEVICE_NAME);    		        
                lockInfo.deviceType = Integer.parseInt((getColumnString(c, LockInfoTable.DEVICE_TYPE)));
                lockInfo.legacyDeviceType = Integer.parseInt(getColumnString(c, LockInfoTable.LEGACY_DEVICE_TYPE));
                lockInfo.validFrom = getColumnDate(c, LockInfoTable.VALID_FROM);
                lockInfo.validUntil = getColumnDate(c, LockInfoTable.VALID_UNTIL); 
                lockInfo.batteryStatus = getColumnString(c, LockInfoTable.BATTERY_STATUS);
                lockInfo.installedVersion = getColumnString(c, LockInfoTable.INSTALLED_VERSION);
                lockInfo.recommendedVersion = getColumnString(c, LockInfoTable.RECOMMENDED_VERSION);
                lockInfo.checksumVersion = Integer.parseInt(getColumnString(c, LockInfoTable.CHECKSUM_VERSION));
                lockInfo.batteryHealth = Integer.parseInt(getColumnString(c, LockInfoTable.BATTERY_HEALTH));
                lockInfo.batteryLevel = Integer.parseInt(getColumnString(c, LockInfoTable.BATTERY_LEVEL));
                lockInfo.owner = getColumnString(c, LockInfoTable.OWNER);
                lockInfo.description = getColumnString(c, LockInfoTable.DESCRIPTION);
                lockInfo.serialNumber = getColumnString(c, LockInfoTable.SERIAL_NUMBER);
                lockInfo.lockHoldTime = Integer.parseInt(getColumnString(c, LockInfoTable.LOCK_HOLD_TIME));
                lockInfo.installationType = Integer.parseInt(getColumnString(c, LockInfoTable.INSTALLATION_TYPE));
            	// Rows are added in the order the cursor returns them; no sorting is done here.
            	vLocks.add(lockInfo);            	            	
            	c.moveToNext();
            }
        } else {
        	c.close();
        	// An empty cursor gives null rather than an empty Vector, so callers must check for
        	// null.
        	vLocks = null;
        }
		return vLocks;
	}


    
    /**
     * Get all lock info of the current owner.
     *
     * @return Cursor or null
     */
    public final Cursor queryAllLockInfo() {
        // Returns every lock row of the current owner, or null when there is none.
        Cursor c = null;
        String columns[] = {
                LockInfoTable.ADDRESS.getCOLUMN_NAME(),

                LockInfoTable.KEY.getCOLUMN_NAME(),

                LockInfoTable.PERSON_ID.getCOLUMN_NAME(),

                LockInfoTable.ID.getCOLUMN_NAME(),

                LockInfoTable.SERVER_PERSON_ID.getCOLUMN_NAME(),

                LockInfoTable.DEVICE_NAME.getCOLUMN_NAME(),

                LockInfoTable.DEVICE_TYPE.getCOLUMN_NAME(),

                LockInfoTable.LEGACY_DEVICE_TYPE.getCOLUMN_NAME(),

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

                LockInfoTable.INSTALLATION_TYPE.getCOLUMN_NAME(),

                LockInfoTable.OWNER.getCOLUMN_NAME(),

        };
        
        StringBuilder query = new StringBuilder();
        query.append("SELECT  ");
        for (int i = 0; i < columns.length; i++) {
            query.append(columns[i]);
            if(i < (columns.length-1)) {
            	query.append(",");
            }
        }
        
        query.append(" FROM ")
        	.append(LockInfoTable.TABLE_NAME);
		// The owner is escaped into the SQL text rather than bound as an argument.
		query.append(" WHERE " + LockInfoTable.TABLE_NAME + "." + LockInfoTable.OWNER.getCOLUMN_NAME() + "=" + DatabaseUtils.sqlEscapeString(String.valueOf(owner)));

        
        String SQL_QUERY = query.toString();
        SQLiteDatabase database = getDatabase();
        c = database.rawQuery(SQL_QUERY, null);
        // For an empty result only the cursor is closed here; unlike the other queries, the
        // database connection stays open.
        if (c.getCount() == 0) {
            c.close();
            c = null;
        }
        return c;
    }
    

    /**
     * Update installed version for a lock identified by the given address.
     *
     * @param address of lock.
     * @param installedVersion new installed version of lock.
     */
    public final void updateInstalledVersion(String address, String installedVersion) {
    	// Updates every row with this address, for all owners and server person ids. SQLException
    	// is swallowed without logging.
    	try {
    		StringBuilder whereClause= new StringBuilder();
            
    		// The address is escaped into the where clause, which is why update gets null
    		// where-arguments.
    		whereClause.append(LockInfoTable.TABLE_NAME + "."  + LockInfoTable.ADDRESS.getCOLUMN_NAME() + " =" + DatabaseUtils.sqlEscapeString(String.valueOf(address)));
    		
    		MessageLog.log(TAG+ "updateInstalledVersion: "+ whereClause.toString());    	
    		ContentValues values = new ContentValues();
    		values.put(LockInfoTable.INSTALLED_VERSION.getCOLUMN_NAME(), installedVersion);

    		// The number of updated rows is logged; zero means no stored lock has this address.
    		int updatedRows = getDatabase().update(LockInfoTable.TABLE_NAME, values, whereClause.toString(), null);
    		MessageLog.log(TAG + "updateInstalledVersion: "+ updatedRows + " records.");
    	} catch (SQLException sql ){

    	}
    }


    /**
     * Update recommended version for a lock identified by the given address.
     *
     * @param address of lock.
     * @param recommendedVersion new recommended version of lock.
     */
    public final void updateRecommendedVersion(String address, String recommendedVersion) {
    	// Same pattern as updateInstalledVersion: all rows with the address are changed, for any
    	// owner, and SQLException is swallowed.
    	try {
    		StringBuilder whereClause = new StringBuilder();
            
    		// The address is written into the SQL text as a quoted literal by sqlEscapeString.
    		whereClause.append(LockInfoTable.TABLE_NAME + "."  + LockInfoTable.ADDRESS.getCOLUMN_NAME() + " =" + DatabaseUtils.sqlEscapeString(String.valueOf(address)));
    		    		
    		MessageLog.log(TAG+ "updateRecomendedVersion: "+ whereClause.toString());

    		ContentValues values = new ContentValues();
    		values.put(LockInfoTable.RECOMMENDED_VERSION.getCOLUMN_NAME(), recommendedVersion);

    		// Only the recommended version column changes; the other columns of the matched rows
    		// stay as they are.
    		int updatedRows = getDatabase().update(LockInfoTable.TABLE_NAME, values, whereClause.toString(), null);
    		MessageLog.log(TAG + "updateRecomendedVersion: "+ updatedRows + " records.");
    	} catch (SQLException sql ){

    	}
    }
    
    /**
     * Read all rows to LockInfo objects and close cursor.
     *
     * @param c to read values from.
     * @return a Vector with LockInfo objects, or null if none could be read.
     */
    public static Vector readLockInfoListSafely(Cursor c) {
    	// Reads every row like readLockInfoList, but the finally block closes the cursor on every
    	// path, including after a parse failure.
    	Vector vLocks = new Vector();
    	try {
    	// Any exception thrown while reading rows, such as a NumberFormatException on a NULL
    	// numeric column, is caught below and turns the whole result into null.
    	if (c.getCount() > 0) {
            c.moveToFirst();
            while( c.isAfterLast() == false ) {
            	LockInfo lockInfo = new LockInfo();
            	lockInfo._id = Integer.parseInt((getColumnString(c, LockInfoTable.ID)));
                lockInfo.address = getColumnString(c, LockInfoTable.ADDRESS);
                lockInfo.key = getColumnString(c, LockInfoTable.KEY);
                lockInfo.personId = Integer.parseInt((getColumnString(c, LockInfoTable.PERSON_ID)));
                lockInfo.serverID = getColumnString(c,  LockInfoTable.SERVER_PERSON_ID);
                lockInfo.deviceName = getColumnString(c, LockInfoTable.DEVICE_NAME);    		        
                lockInfo.deviceType = Integer.parseInt((getColumnString(c, LockInfoTable.DEVICE_TYPE)));
                lockInfo.legacyDeviceType = Integer.parseInt(getColumnString(c, LockInfoTable.LEGACY_DEVICE_TYPE));
                lockInfo.validFrom = getColumnDate(c, LockInfoTable.VALID_FROM);
                lockInfo.validUntil = getColumnDate(c, LockInfoTable.VALID_UNTIL); 
                lockInfo.batteryStatus = getColumnString(c, LockInfoTable.BATTERY_STATUS);
                lockInfo.installedVersion = getColumnString(c, LockInfoTable.INSTALLED_VERSION);
                lockInfo.recommendedVersion = getColumnString(c, LockInfoTable.RECOMMENDED_VERSION);
                lockInfo.checksumVersion = Integer.parseInt(getColumnString(c, LockInfoTable.CHECKSUM_VERSION));
                lockInfo.batteryHealth = Integer.parseInt(getColumnString(c, LockInfoTable.BATTERY_HEALTH));
                lockInfo.batteryLevel = Integer.parseInt(getColumnString(c, LockInfoTable.BATTERY_LEVEL));
                lockInfo.owner = getColumnString(c, LockInfoTable.OWNER);
                lockInfo.description = getColumnString(c, LockInfoTable.DESCRIPTION);
                lockInfo.serialNumber = getColumnString(c, LockInfoTable.SERIAL_NUMBER);
                lockInfo.lockHoldTime = Integer.parseInt(getColumnString(c, LockInfoTable.LOCK_HOLD_TIME));
                lockInfo.installationType = Integer.parseInt(getColumnString(c, LockInfoTable.INSTALLATION_TYPE));
            	vLocks.add(lockInfo);            	            	
            	c.moveToNext();
            }
        } else {
        	c.close();
        	vLocks = null;
        }
    	} catch (Exception e){
    		// Partly read rows are discarded; the caller receives null, not a partial list.
    		MessageLog.log("getVectorLockInfoFromCursor:"+ e.getMessage());
    		MessageLog.log(""+e.getStackTrace());
    		vLocks = null;
    	} finally {
    		MessageLog.log("Close cursor");
    		// The cursor reference here is the parameter, so it is non-null whenever getCount
    		// succeeded.
    		if (c != null) {
    			c.close();
    		}
    	}
    	
    	// A Vector that ends up empty is also turned into null, so a caller never receives an
    	// empty list from this method.
    	if (vLocks != null) {
    		if (vLocks.size() > 0) {
    			MessageLog.log("Number of locks: "+ vLocks.size());
    		} else {
    			MessageLog.log("Number of locks: "+ 0);
    			vLocks = null;
    		}

    	}
		return vLocks;
	}
    
    /**
     * Looks up the column by its name and throws IllegalArgumentException if the cursor lacks it.
     * A SQL NULL gives null, and a stored integer comes back as its text, for example 30 becomes
     * "30".
     */
    public static String getColumnString(Cursor c, LockInfoTable column) {
        String columnName = column.getCOLUMN_NAME();
        int index = c.getColumnIndexOrThrow(columnName);
        String result = c.getString(index);
        return result;
    }
    
    /**
     * Read a timestamp column as date; a missing value gives the current time.
     */
    private static Date getColumnDate(Cursor c, LockInfoTable column) {
    	// A non-null string is parsed as epoch milliseconds, so "1500" gives a Date 1500 ms after
    	// the epoch; text that is not a number throws NumberFormatException.
    	String result = getColumnString(c, column);
    	Date date = null;
    	if (result != null) {
    		Long timeStamp = Long.parseLong(result);
    		
    		date = new Date(timeStamp);
    	} else {
        	// A NULL column yields the current time, not null, so callers cannot tell an unset
        	// date from the time of reading.
        	date = new Date();
        }
        return date;
    }


    
    
	/**
	 * Removes every row with this address, for all owners and persons. There is no try/catch, so
	 * an SQLException reaches the caller.
	 */
	public final void deleteLockInfoByAddress(String address) {
		String whereClause = LockInfoTable.ADDRESS.getCOLUMN_NAME()+" = ?";
		String[] whereArgs = {address};
		// The address is bound as a parameter; the number of removed rows is only logged.
		int deleted = getDatabase().delete(LockInfoTable.TABLE_NAME, whereClause, whereArgs);
		MessageLog.log("deleted lock = " + deleted);
	}

}
