/*
 * Stores notes attached to a visit in a SQLite table, keyed by the visit's server id and tagged
 * with the current owner's name, and reads them back. insertNoteInfo writes each escaped value
 * straight into an INSERT OR REPLACE statement and stamps the row with the current time, which
 * deleteOlderThan later compares against. padLeft selects one owner's notes for a server id and
 * returns a cursor, or null when nothing matches. toNoteInfoList turns that cursor into a Vector
 * of NoteInfo and closes it. The owner is fixed when the instance is built, so one instance works
 * for one user.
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

import java.util.Arrays;
import java.util.Date;
import java.util.Vector;

import se.evvitor.sttmobile.data.NoteInfo;
import se.evvitor.sttmobile.data.User;
import se.evvitor.sttmobile.storage.schema.NoteInfoTable;

/**
 * Note info persistence
 */
public final class NoteInfoStorage extends LocalDatabase {

    private final Context context;
    /**
     * Name of the user whose rows this instance reads and writes; taken from the session user, or
     * from loadUser when there is no session user or its name is empty.
     */
    private final String owner;
    private final SttMobileDbHelper storage;
    private SQLiteDatabase database = null;

    public NoteInfoStorage(Context context) {
        this.context = context;
        this.storage = getHelper(this.context);
        User user = UserSession.getInstance().user;
        owner = (user == null || TextUtils.isEmpty(user.name)) ?
        		loadUser(this.context).name : user.name;
    }

    private SQLiteDatabase getDatabase4(){
        if(database == null){
            database = storage.getWritableDatabase();
        }else if(!database.isOpen()){
            database = storage.getWritableDatabase();
        }else{
            database.isOpen();
        }
        return database;
    }

    
    
    public final void insertNoteInfo(NoteInfo n,String serverIdVisit) throws IOException {
    	MessageLog.log("insert note info");
    	SQLiteDatabase database = getDatabase();
    	String TABLE_NAME = NoteInfoTable.TABLE_NAME;
    	// The column list skips the first entry of COLUMNS, so the values appended below must
    	// follow the remaining columns in this exact order: server id, name, time, description,
    	// owner, store date.
    	String CLOUMNS_COMA_SEPARATED = TextUtils.join(",", 
				Arrays.asList(NoteInfoTable.COLUMNS).subList(1, 
						NoteInfoTable.COLUMNS.length));
    	
    	// Each value goes through String.valueOf before escaping, so a null field is stored as the
    	// text null rather than SQL NULL; the trailing comma separates it from the next value.
    	String SERVERVISID = DatabaseUtils.sqlEscapeString(String.valueOf(serverIdVisit)) + ",";
    	String NAME = DatabaseUtils.sqlEscapeString(String.valueOf(n.name)) + ",";
    	String TIME = DatabaseUtils.sqlEscapeString(String.valueOf(n.date)) + ",";
    	String DESCRIPTION = DatabaseUtils.sqlEscapeString(String.valueOf(n.description)) + ",";
    	String OWNER = DatabaseUtils.sqlEscapeString(String.valueOf(owner)) + ",";
    	Date today = AppIcon.now();
    	// Store date is epoch milliseconds in quotes, e.g. 1500 becomes '1500'; deleteOlderThan
    	// compares this column against a millisecond cutoff.
    	String STORE_DATE = "'" + today.getTime()+"'"; 
    	// OR REPLACE makes SQLite overwrite a row that clashes on a unique or primary key
    	// constraint instead of failing.
    	String INSERT = "INSERT OR REPLACE INTO " + TABLE_NAME + " (" 
				+ CLOUMNS_COMA_SEPARATED + ") VALUES (" 
				+ SERVERVISID 
				+ NAME
				+ TIME
				+ DESCRIPTION
				+ OWNER
				+ STORE_DATE
				+ ")";
    	SQLiteStatement insertStatement = database.compileStatement(INSERT);
    	database.beginTransaction();
    	try {
    		insertStatement.executeInsert();
    		database.setTransactionSuccessful();
    	} 
    	finally {
    		// The finally block closes the statement and ends the transaction even if the insert
    		// throws; if setTransactionSuccessful was not reached, endTransaction rolls the insert
    		// back.
    		insertStatement.close();
    		database.endTransaction();
    	}
    }
    
	/**
	 * Returns null when no row matches, so callers must check for null; otherwise the caller owns
	 * the open cursor and must close it, as toNoteInfoList does.
	 */
	public final Cursor padLeft(String serverId) {
		String[] all_columns = new String[] {
				NoteInfoTable.NAME.getCOLUMN_NAME(),
				NoteInfoTable.TIME.getCOLUMN_NAME(), 
				NoteInfoTable.DESCRIPTION.getCOLUMN_NAME(), 
				NoteInfoTable.STORE_DATE.getCOLUMN_NAME() };		
		StringBuilder select = new StringBuilder("SELECT ");		
		for(int i = 0; i < all_columns.length; i++){
			select.append(all_columns[i]);
			if(i < (all_columns.length - 1)){
				select.append(",");
			} 
		}		
		select.append(" FROM ").append(NoteInfoTable.TABLE_NAME)				
		.append(" WHERE "+NoteInfoTable.SERVERID.getCOLUMN_NAME()+"=").append(DatabaseUtils.sqlEscapeString(String.valueOf(serverId)))
		.append(" AND "+NoteInfoTable.OWNER.getCOLUMN_NAME()+"="+DatabaseUtils.sqlEscapeString(String.valueOf(owner)));		
		Cursor cursor = getDatabase().rawQuery(select.toString(), null);
		if(cursor.getCount() == 0){
			cursor.close();
			cursor = null;
		}
		return cursor;
	}

 	
	/**
	 * Returns null, never an empty Vector, when the cursor has no rows, is null or fails while
	 * being read. It closes the cursor whenever it is non-null. The column lookups throw if the
	 * cursor lacks the name, time or description column, and that failure also yields null.
	 */
	public static Vector toNoteInfoList(Cursor cursor){
		
		Vector noteList =  null;

		try{
			
			noteList = new Vector();
			if(cursor.getCount() > 0){
			cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
				    	NoteInfo noteinfo = new NoteInfo();
				    	noteinfo.name = readString(cursor, NoteInfoTable.NAME);
				    	noteinfo.date = readString(cursor, NoteInfoTable.TIME);
				    	noteinfo.description = readString(cursor, NoteInfoTable.DESCRIPTION);
				    	noteList.add(noteinfo);
			        cursor.moveToNext();
				}
			}else{
				cursor.close();
				noteList = null;
			}
		
		}catch(Exception e){
			MessageLog.log("getVectorNoteInfoFromCursor:"+e.getMessage());
			MessageLog.log(""+e.getStackTrace());
			noteList = null;
		} finally{
			MessageLog.log("getVectorNoteInfoFromCursor Close cursor");
			if(cursor != null)
				cursor.close();
		}
		
		
		if(noteList != null){
			if(noteList.size() > 0){
				MessageLog.log("Number of Notes: "+noteList.size());
			}else{
				MessageLog.log("Number of Notes: 0");
				noteList =null;
			}
		}
		
		return noteList;
}
	
	
	private static Vector readNoteInfoList(Cursor cursor) {
		Vector noteList = new Vector();

		if(cursor.getCount() > 0){
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
			    	NoteInfo noteinfo = new NoteInfo();
			    	noteinfo.name = readString(cursor, NoteInfoTable.NAME);
			    	noteinfo.date = readString(cursor, NoteInfoTable.TIME);
			    	noteinfo.description = readString(cursor, NoteInfoTable.DESCRIPTION);
			    	noteList.add(noteinfo);
		        cursor.moveToNext();
			}
		}else{
			cursor.close();
			noteList = null;
		}
		
		return noteList;
	}
	
    /**
     * Looks the column up by name, so getColumnIndexOrThrow throws IllegalArgumentException if the
     * query did not select that column.
     */
    private static String readString(Cursor cursor, NoteInfoTable  columnName) {
        return cursor.getString(cursor.getColumnIndexOrThrow(columnName.getCOLUMN_NAME()));
    }
    private void deleteAll(){
    	try{
    		SQLiteDatabase database = getDatabase();
    		database.delete(NoteInfoTable.TABLE_NAME, "1", null);
    	}catch(android.database.SQLException e){

    	}
    }
    
public final void  deleteByServerId(String serverId)
	{
    	try{
    		// This condition matches every row with this server id, whatever its owner.
    		String whereClause = NoteInfoTable.SERVERID.getCOLUMN_NAME()+"="+DatabaseUtils.sqlEscapeString(String.valueOf(serverId));

    		SQLiteDatabase database = getDatabase();
    		int nrOfDeleted = database.delete(
    				NoteInfoTable.TABLE_NAME, 
    				whereClause, 
    				null);
    			MessageLog.log("deleteAllEnteriesSetToDeleted: Removed "+nrOfDeleted+" rows from db");
    	}catch(android.database.SQLException e){
    		
    	}
	}

 
    public final void deleteOlderThan(Date when) {
        // A cutoff at or before the epoch, e.g. new Date(0), deletes nothing; otherwise rows whose
        // store date is below when.getTime() are removed.
        if (when.getTime() <= 0) {
            return;
        }
        try {
            MessageLog.log("VisitStorage: Removed " + getDatabase().delete(
                    NoteInfoTable.TABLE_NAME,
                    NoteInfoTable.STORE_DATE.getCOLUMN_NAME() + "<" + when.getTime(),
                    null) + " rows from db");
        } catch (SQLException e) {
			MessageLog.logError("Failed to delete old visits.",e);
        }

    }

}
