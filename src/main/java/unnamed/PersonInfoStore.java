/*
 * Keeps service consumer records in one SQLite table, with each row tagged by the logged-in user's
 * name in the OWNER column so that almost every read and save is limited to that owner. Bulk
 * import and single saves both go through bindAndInsert. It updates a row that already exists for
 * the server id through saveConsumer, and otherwise inserts with a compiled statement. Either way,
 * the row id it returns is written into each LockInfo before LockInfoStore saves it. The narrower
 * update methods match on server id and SSN, and the find and query methods return owner-filtered
 * cursors. The static mappers turn those cursors back into ServiceConsumer objects, with relatives
 * and granted services kept as delimited strings.
 */
package unnamed;

import static se.evvitor.sttmobile.storage.schema.PersonInfoTable.*;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;
import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Vector;

import se.evvitor.sttmobile.ApplicationState;
import se.evvitor.sttmobile.data.LockInfo;
import se.evvitor.sttmobile.data.RelativeInfo;
import se.evvitor.sttmobile.data.ServiceConsumer;
import se.evvitor.sttmobile.data.User;
import se.evvitor.sttmobile.storage.schema.PersonInfoTable;
import se.evvitor.sttmobile.R;

public class PersonInfoStore extends LocalDatabase {
    private final Context context;
    private final SttMobileDbHelper helper2;
    /**
     * Name of the user whose rows this store reads and writes. It is set once in the constructor.
     * refreshOwner only replaces it while it is empty, whereas padLeft overwrites it from the
     * session on every call.
     */
    private String owner;

    private final static String TAG = PersonInfoStore.class.getSimpleName();
    /**
     * Written in place of an empty relative name or phone number, so that every serialized
     * relative keeps two comma-separated fields. stringToRelatives turns it back into an empty
     * string.
     */
    private static String NULL_MARKER = "#tagindfo#";

    /**
     * Column-to-value map reused by every bindAndInsert call instead of being rebuilt. It is never
     * cleared, but each call puts the same set of keys, so the previous consumer's values are all
     * overwritten before binding.
     */
    private final LinkedHashMap values = new LinkedHashMap();

    /**
     * The owner comes from the session user. When there is no session user or its name is empty,
     * it comes from loadUser instead.
     */
    public PersonInfoStore(Context context) {
        this.context = context;
        helper2 = getHelper(this.context);
        User user = UserSession.getInstance().user;

        if (user == null || TextUtils.isEmpty(user.name)) {
            user = loadUser(this.context);
        }
        owner = user.name;
    }

    /**
     * Connection cached by getDatabase5, which opens it lazily and opens a fresh writable one when
     * the cached one has been closed.
     */
    private SQLiteDatabase database5 = null;

    private SQLiteDatabase getDatabase5() {
        if (database5 == null) {
            database5 = helper2.getWritableDatabase();
        } else if (database5.isOpen() == false) {
            database5 = helper2.getWritableDatabase();
        } else {
            database5.isOpen();
        }
        return database5;
    }

    /**
     * All consumers share one transaction and one compiled INSERT, so either the whole import
     * commits or none of it does. Before any consumer is read, LockInfoStore drops unprotected
     * lock info and the lock info of removed persons. consumerProvider is then drained until it
     * returns null. Consumers whose server id already has a row are updated rather than
     * duplicated. A failure while saving one consumer's locks is logged and the loop moves on.
     */
    public final void importConsumers(ConsumerProvider consumerProvider) throws IOException {
        // Binds every column of COLUMNS except the first, in COLUMNS order. bindAndInsert binds
        // values by position in exactly this order, so the two must stay in step.
        List insertColumns = Arrays.asList(COLUMNS).subList(1, COLUMNS.length);
        String[] placeholders = new String[insertColumns.size()];
        Arrays.fill(placeholders, "?");
        String insertQuery = "INSERT INTO " + TABLE_NAME + " (" + TextUtils.join(",", insertColumns) + ") VALUES (" +
                TextUtils.join(",", placeholders) + ")";
        SQLiteDatabase db = getDatabase();
        SQLiteStatement stmt = db.compileStatement(insertQuery);
        db.beginTransaction();
        Log.i(TAG, "Started transaction");
        int i = 0;
        try {
            Long personId;
            ServiceConsumer consumer = null;
            LockInfoStore lis = new LockInfoStore(context);
            lis.deleteUnprotectedLockInfo();
            lis.deleteRemovedPersonLockInfo();
            // The counter only drives progress logging, with one log line after each 1000
            // consumers.
            while ((consumer = consumerProvider.getConsumer()) != null) {
                i++;
                if (i % 1000 == 0) {
                    Log.i(TAG, String.valueOf(i));
                }
                // Returns the new row id for an insert, or the existing row's id when the server
                // id was already stored. The lock infos below use that id as their person id.
                personId = bindAndInsert(consumer, stmt);
                try {
                    if (consumer.locks != null) {
                        for (Enumeration e = consumer.locks.elements(); e.hasMoreElements(); ) {
                            LockInfo li = (LockInfo) e.nextElement();
                            li.personId = personId;
                            lis.saveLockInfo(li, consumer.serverId);
                        }
                    }
                } catch (Exception e) {
                    Log.wtf(TAG, e);
                    Log.i(TAG, e.getStackTrace().toString());
                    MessageLog.log("***** Exception:  " + e.getMessage());
                }

            }
            // Only reached when the loop finishes. An IOException from the provider, or any
            // failure outside the per-consumer lock catch, leaves the transaction unmarked, so
            // endTransaction rolls everything back.
            db.setTransactionSuccessful();
        } finally {
            // The statement is closed before the transaction ends. The database itself is also
            // closed here, unlike in insertConsumer.
            stmt.close();
            db.endTransaction();
            db.close();
            Log.i(TAG, "Ended transaction");
        }
    }

    /**
     * Single-consumer version of the import, wrapped in its own transaction. saveConsumer only
     * reaches it after its update matched no row. With the same server id and owner,
     * findByServerId in bindAndInsert then finds nothing too, so this path inserts rather than
     * calling saveConsumer again.
     */
    private long insertConsumer(ServiceConsumer pi) {
        long id = 0;

        SQLiteDatabase db = getDatabase();
        List insertColumns = Arrays.asList(COLUMNS).subList(1, COLUMNS.length);
        String[] placeholders = new String[insertColumns.size()];
        Arrays.fill(placeholders, "?");
        String insertQuery = "INSERT INTO " + TABLE_NAME + " (" + TextUtils.join(",", insertColumns) + ") VALUES (" +
                TextUtils.join(",", placeholders) + ")";
        SQLiteStatement stmt = db.compileStatement(insertQuery);


        db.beginTransaction();
        Log.i(TAG, "Started adding one PersonInfo");
        try {
            LockInfoStore lis = new LockInfoStore(context);
            id = bindAndInsert(pi, stmt);
            // Lock save failures only reach the log. The transaction is still marked successful,
            // so the consumer row commits even without its locks.
            try {
                if (pi.locks != null) {

                    for (Enumeration e = pi.locks.elements(); e.hasMoreElements(); ) {
                        LockInfo li = (LockInfo) e.nextElement();
                        li.personId = id;
                        lis.saveLockInfo(li, pi.serverId);
                    }
                }
            } catch (Exception e) {
                Log.i(TAG, e.getStackTrace().toString());
            }
            db.setTransactionSuccessful();
        } finally {
            stmt.close();
            db.endTransaction();
            Log.i(TAG, "Ended transaction");
        }
        return id;
    }

    /**
     * For a non-empty server id that already has a row for this owner, the existing row is updated
     * through saveConsumer and its id is returned. In every other case a new row is inserted and
     * executeInsert's row id is returned, which SQLiteStatement reports as -1 on failure.
     */
    private long bindAndInsert(ServiceConsumer pi, SQLiteStatement stmt) {
        Cursor c = null;
        long id = 0;
        if (!TextUtils.isEmpty(pi.serverId)) {
            c = findByServerId(pi.serverId);
            if (c != null && c.moveToFirst()) {
                // Any id parsed here is non-zero in practice, which sends control to the update
                // branch below. If no row was found, id stays 0 and the insert branch runs.
                id = Integer.parseInt(readString(c, ID));
                c.close();
            }
        }
        if (id == 0) {
            values.put(FIRST_NAME.getCOLUMN_NAME(), pi.firstName);
            values.put(LAST_NAME.getCOLUMN_NAME(), pi.lastName);
            values.put(ALARM_CODE.getCOLUMN_NAME(), pi.alarmCode);
            values.put(ADDRESS.getCOLUMN_NAME(), pi.address);
            values.put(CITY.getCOLUMN_NAME(), pi.city);
            values.put(ZIP_CODE.getCOLUMN_NAME(), pi.zipCode);
            values.put(PHONE_NO.getCOLUMN_NAME(), pi.phoneNo);
            values.put(KEY_INFO.getCOLUMN_NAME(), pi.keyInfo);
            values.put(DOOR_CODE.getCOLUMN_NAME(), pi.doorCode);
            values.put(IMPORTANT_NOTES.getCOLUMN_NAME(), pi.importantNotes);
            values.put(ROUTE_DESC.getCOLUMN_NAME(), pi.routeDescription);
            // RFIDs are stored lowercased on both write paths. findByRfid compares them as given,
            // so callers must pass lowercase tags to get a match.
            String rfid = pi.rfid != null ? pi.rfid.toLowerCase() : null;
            String rfidSecond = pi.rfidSecond != null ? pi.rfidSecond.toLowerCase() : null;
            values.put(RFID.getCOLUMN_NAME(), rfid);
            values.put(RFIDSecond.getCOLUMN_NAME(), rfidSecond);
            values.put(SSN.getCOLUMN_NAME(), pi.ssn);
            values.put(SERVER_ID.getCOLUMN_NAME(), pi.serverId);
            // Booleans are stored as the strings "1" and "0". readBoolean treats only "1" as true.
            values.put(REMOVE_PROTECTED.getCOLUMN_NAME(), pi.deleteProtected ? "1" : "0");
            values.put(OWNER.getCOLUMN_NAME(), owner);
            values.put(DELETE_NAME.getCOLUMN_NAME(), pi.delete ? "1" : "0");
            // A missing delete date is stored as "0" and any other date as epoch milliseconds.
            // readDate maps 0 back to null.
            values.put(DELETE_DATE.getCOLUMN_NAME(), pi.deleteDate == null ? "0" : "" + pi.deleteDate.getTime());
            values.put(MAIN_LOCK.getCOLUMN_NAME(), pi.mainLock ? "1" : "0");
            values.put(LOCK_VALUE.getCOLUMN_NAME(), "" + pi.mainLockValue);
            String relativesStr = relativesToString(pi.relatives);
            values.put(RELATIVES_INFO.getCOLUMN_NAME(), relativesStr);
            values.put(HAS_NOTES.getCOLUMN_NAME(), pi.hasNotes ? "1" : "0");
            values.put(HAS_RELAY.getCOLUMN_NAME(), pi.hasRelay ? "1" : "0");
            values.put(INACTIVE.getCOLUMN_NAME(), pi.isInactive ? "1" : "0");
            values.put(SHOW_ALLSERVICES.getCOLUMN_NAME(), "" + pi.showAllServices);
            String grantedServicesStr = joinStrings(pi.grantedServicesId);
            values.put(GRANTED_SERVICES.getCOLUMN_NAME(), grantedServicesStr);
            int i = 1;

            try {
                // clearBindings drops the previous consumer's values from the reused statement. A
                // failure here is logged and binding carries on.
                stmt.clearBindings();
            }
            catch (Exception e) {
                MessageLog.log("exception in: " + e);
            }
            // Placeholder indexes start at 1. For the k-th column after the first in COLUMNS, the
            // value is bound at index k. For example, the second entry of COLUMNS binds to index
            // 1.
            for (Iterator iter = Arrays.asList(COLUMNS).subList(1, COLUMNS.length).iterator(); iter.hasNext(); ++i) {
                String column = (String) iter.next();
                String value = (String) values.get(column);
                // On this path a missing value is stored as an empty string, not NULL.
                // saveConsumer's ContentValues stores NULL for the same field instead.
                if (value == null)
                    value = "";
                stmt.bindString(i, value);
            }
            id = stmt.executeInsert();

        } else {
            // The update path keeps the id found by server id, even though saveConsumer works out
            // its own id.
            saveConsumer(pi);
        }
        // When the row was found, the cursor was already closed above, and it is closed again
        // here. Otherwise this is the only close.
        if (c != null) {
            c.close();
        }
        return id;
    }

    /**
     * Unlike saveConsumer, the match is not limited to the current owner. When both server id and
     * SSN are present, a row must match both. With server id "S1" and SSN "X", the clause becomes
     * SERVER_ID=? AND SSN=? with the arguments "S1" and "X".
     */
    public final void updateDeleteProtected(ServiceConsumer pi) {
        StringBuilder whereClause = new StringBuilder();
        List<String> whereArgs = new ArrayList<>();
        boolean addedSomething = false;
        if (pi.serverId != null && pi.serverId.length() > 0) {
            addedSomething = true;
            whereClause.append(SERVER_ID.COLUMN_NAME + "=?");
            whereArgs.add(pi.serverId);
        }
        if (pi.ssn != null && pi.ssn.length() > 0) {
            if (addedSomething) {
                whereClause.append(" AND ");
            }
            whereClause.append(SSN.COLUMN_NAME + "=?");
            whereArgs.add(pi.ssn);
        }
        ContentValues values = new ContentValues();
        values.put(REMOVE_PROTECTED.getCOLUMN_NAME(), pi.deleteProtected ? "1" : "0");
        // Returns the number of rows changed, which is 0 when the consumer had neither key.
        int aantal = updateMatching(values, whereClause, whereArgs);
        MessageLog.log("setDeleteProtected: " + aantal + " was protected.");
    }

    /**
     * Same matching as updateDeleteProtected, applied to the main lock flag stored as "1" or "0".
     */
    public final void updateMainLockState(ServiceConsumer pi) {
        StringBuilder whereClause = new StringBuilder();
        List<String> whereArgs = new ArrayList<>();
        boolean addedSomething = false;
        if (pi.serverId != null && pi.serverId.length() > 0) {
            addedSomething = true;
            whereClause.append(SERVER_ID.COLUMN_NAME + "=?");
            whereArgs.add(pi.serverId);
        }
        if (pi.ssn != null && pi.ssn.length() > 0) {
            if (addedSomething) {
                whereClause.append(" AND ");
            }
            whereClause.append(SSN.COLUMN_NAME + "=?");
            whereArgs.add(pi.ssn);
        }

        ContentValues values = new ContentValues();
        values.put(MAIN_LOCK.getCOLUMN_NAME(), pi.mainLock ? "1" : "0");
        int aantal = updateMatching(values, whereClause, whereArgs);
        MessageLog.log("setmainlock: " + aantal + " mainlock.");
    }

    /**
     * Same matching as updateDeleteProtected. The lock value is put as an integer here, while the
     * insert and save paths store its decimal string.
     */
    public final void updateMainLockValue(ServiceConsumer pi) {
        StringBuilder whereClause = new StringBuilder();
        List<String> whereArgs = new ArrayList<>();
        boolean addedSomething = false;
        if (pi.serverId != null && pi.serverId.length() > 0) {
            addedSomething = true;
            whereClause.append(SERVER_ID.COLUMN_NAME + "=?");
            whereArgs.add(pi.serverId);
        }
        if (pi.ssn != null && pi.ssn.length() > 0) {
            if (addedSomething) {
                whereClause.append(" AND ");
            }
            whereClause.append(SSN.COLUMN_NAME + "=?");
            whereArgs.add(pi.ssn);
        }
        ContentValues values = new ContentValues();
        values.put(LOCK_VALUE.getCOLUMN_NAME(), pi.mainLockValue);
        int aantal = updateMatching(values, whereClause, whereArgs);
        MessageLog.log("setmainlockValue: " + aantal + " mainlock.");
    }

    /**
     * Updates the rows the clause selects. An empty clause, from a consumer with neither server id
     * nor SSN, would select every row, so it updates none.
     */
    private int updateMatching(ContentValues values, StringBuilder whereClause, List<String> whereArgs) {
        if (whereClause.length() == 0) {
            return 0;
        }
        return getDatabase().update(TABLE_NAME, values, whereClause.toString(), whereArgs.toArray(new String[0]));
    }

    /**
     * Like saveConsumer, and unlike the other ServiceConsumer based updates, this update is
     * limited to rows of the current owner.
     */
    public final void updateMainLockByServerId(String serverId, int state) {
        String selection = OWNER.COLUMN_NAME + " = ? And " + SERVER_ID.COLUMN_NAME + "= ?";
        String[] selectionArgs = new String[]{owner, serverId};
        ContentValues values = new ContentValues();
        // Stored as given. When it is read back, readBoolean treats only a value that reads as "1"
        // as locked, so a state of 2 reads as unlocked.
        values.put(MAIN_LOCK.getCOLUMN_NAME(), state);
        int aantal = getDatabase().update(TABLE_NAME, values, selection, selectionArgs);
        MessageLog.log("updateMainLock: " + aantal);
    }

    /**
     * Same matching as updateDeleteProtected, but three columns change together: the delete flag,
     * the delete date (0 when absent) and the protection flag.
     */
    public final void updateDeleteState(ServiceConsumer pi) {
        StringBuilder whereClause = new StringBuilder();
        List<String> whereArgs = new ArrayList<>();
        boolean addedSomething = false;
        if (pi.serverId != null && pi.serverId.length() > 0) {
            addedSomething = true;
            whereClause.append(SERVER_ID.COLUMN_NAME + "=?");
            whereArgs.add(pi.serverId);
        }
        if (pi.ssn != null && pi.ssn.length() > 0) {
            if (addedSomething) {
                whereClause.append(" AND ");
            }
            whereClause.append(SSN.COLUMN_NAME + "=?");
            whereArgs.add(pi.ssn);
        }

        ContentValues values = new ContentValues();
        values.put(DELETE_NAME.getCOLUMN_NAME(), pi.delete ? "1" : "0");
        values.put(DELETE_DATE.getCOLUMN_NAME(), pi.deleteDate == null ? "0" : "" + pi.deleteDate.getTime());
        values.put(REMOVE_PROTECTED.getCOLUMN_NAME(), pi.deleteProtected ? "1" : "0");
        int aantal = updateMatching(values, whereClause, whereArgs);
        MessageLog.log("setDelete: " + aantal + " was to delete.");
    }

    /**
     * Updates the owner's matching row and returns its id, or inserts through insertConsumer when
     * no row was updated. The local ContentValues named values shadows the shared field of the
     * same name used by bindAndInsert.
     */
    public final long saveConsumer(ServiceConsumer pi) {


        ContentValues values = new ContentValues();
        values.put(FIRST_NAME.getCOLUMN_NAME(), pi.firstName);
        values.put(LAST_NAME.getCOLUMN_NAME(), pi.lastName);
        values.put(ADDRESS.getCOLUMN_NAME(), pi.address);
        values.put(CITY.getCOLUMN_NAME(), pi.city);
        values.put(ZIP_CODE.getCOLUMN_NAME(), pi.zipCode);
        values.put(PHONE_NO.getCOLUMN_NAME(), pi.phoneNo);
        values.put(KEY_INFO.getCOLUMN_NAME(), pi.keyInfo);
        values.put(DOOR_CODE.getCOLUMN_NAME(), pi.doorCode);
        values.put(IMPORTANT_NOTES.getCOLUMN_NAME(), pi.importantNotes);
        values.put(ROUTE_DESC.getCOLUMN_NAME(), pi.routeDescription);
        String rfid = pi.rfid != null ? pi.rfid.toLowerCase() : null;
        String rfidSecond = pi.rfidSecond != null ? pi.rfidSecond.toLowerCase() : null;
        values.put(RFID.getCOLUMN_NAME(), rfid);
        values.put(RFIDSecond.getCOLUMN_NAME(), rfidSecond);
        values.put(SSN.getCOLUMN_NAME(), pi.ssn);
        values.put(SERVER_ID.getCOLUMN_NAME(), pi.serverId);
        values.put(REMOVE_PROTECTED.getCOLUMN_NAME(), pi.deleteProtected ? "1" : "0");
        values.put(OWNER.getCOLUMN_NAME(), owner);
        values.put(DELETE_NAME.getCOLUMN_NAME(), pi.delete ? "1" : "0");
        values.put(DELETE_DATE.getCOLUMN_NAME(), pi.deleteDate == null ? "0" : "" + pi.deleteDate.getTime());
        values.put(MAIN_LOCK.getCOLUMN_NAME(), pi.mainLock ? "1" : "0");
        values.put(LOCK_VALUE.getCOLUMN_NAME(), "" + pi.mainLockValue);
        String relativesStr = relativesToString(pi.relatives);
        values.put(RELATIVES_INFO.getCOLUMN_NAME(), relativesStr);
        values.put(HAS_NOTES.getCOLUMN_NAME(), pi.hasNotes ? "1" : "0");
        values.put(HAS_RELAY.getCOLUMN_NAME(), pi.hasRelay ? "1" : "0");
        values.put(INACTIVE.getCOLUMN_NAME(), pi.isInactive ? "1" : "0");
        values.put(SHOW_ALLSERVICES.getCOLUMN_NAME(), pi.showAllServices);
        String grantedServicesStr = joinStrings(pi.grantedServicesId);
        values.put(GRANTED_SERVICES.getCOLUMN_NAME(), grantedServicesStr);

        StringBuilder whereClause = new StringBuilder();
        List<String> whereArgs = new ArrayList<>();
        boolean addedSomething = false;
        // The match key is chosen in order of priority: server id when present, otherwise SSN,
        // otherwise alarm code. Only one key is used, which differs from the update methods above
        // that combine server id and SSN.
        if (pi.serverId != null && pi.serverId.length() > 0) {
            addedSomething = true;
            whereClause.append(SERVER_ID.COLUMN_NAME + "=?");
            whereArgs.add(pi.serverId);
        } else if (pi.ssn != null && pi.ssn.length() > 0) {
            addedSomething = true;
            whereClause.append(SSN.COLUMN_NAME + "=?");
            whereArgs.add(pi.ssn);
        }
        // The alarm code is only used when both server id and SSN are empty. It can match several
        // rows, and all of them are updated.
        if (TextUtils.isEmpty(pi.ssn) && TextUtils.isEmpty(pi.serverId) && pi.alarmCode != null && pi.alarmCode.length() > 0 && !addedSomething)
        {
            whereClause.append(ALARM_CODE.COLUMN_NAME + "=?");
            whereArgs.add(pi.alarmCode);
        }
        long updated = 0;
        // An empty clause means the consumer had no usable key. That skips the update, leaving
        // updated at 0, which forces an insert.
        if (whereClause.length() > 0) {
            whereClause.append(" AND " + OWNER.COLUMN_NAME + "=?");
            whereArgs.add(owner);
            updated = getDatabase().update(TABLE_NAME, values, whereClause.toString(), whereArgs.toArray(new String[0]));
        }
        long id = 0;
        if (updated > 0) {
            // The id is looked up again after the update. That lookup prefers SSN over server id,
            // the reverse of the update's key order, and falls back to the alarm code.
            Cursor cur = TextUtils.isEmpty(pi.ssn) && TextUtils.isEmpty(pi.serverId) ? null : findBySsnOrServerId(pi.ssn, pi.serverId);
            if (cur != null && cur.moveToFirst()) {
                id = Long.parseLong(readString(cur, ID));
            } else if (pi.alarmCode != null) {
                if (cur != null) {
                    cur.close();
                }
                cur = findByAlarmCode(pi.alarmCode);
                if (cur.moveToFirst()) {
                    id = Long.parseLong(readString(cur, ID));
                } else {
                    MessageLog.log("getSimpleAlarmFromCursor: " + "Couldn't retrieve user");
                    // A row was updated but could not be found again, so -1 is returned. The locks
                    // below are still saved with that value as their person id.
                    id = -1;
                }
            } else {
                id = -1;
            }
            if (cur != null) {
                cur.close();
            }
            // Failures while saving lock infos are logged and do not change the returned id.
            try {
                if (pi.locks != null) {
                    LockInfoStore lis = new LockInfoStore(context);
                    for (Enumeration e = pi.locks.elements(); e.hasMoreElements(); ) {
                        LockInfo li = (LockInfo) e.nextElement();
                        li.personId = id;
                        lis.saveLockInfo(li, pi.serverId);
                    }
                }
            } catch (Exception e) {
                Log.i(TAG, e.getStackTrace().toString());
            }
        } else {
            id = insertConsumer(pi);
        }
        return id;
    }

    // Refreshes the owner from the current user, then builds a search suggestion cursor.
    public final Cursor padLeft(String query) {
        int actual_length;
        // The owner is always reloaded from the session, becoming an empty string when there is no
        // session user. The results therefore follow whoever is logged in at the time of the call.
        owner = UserSession.getInstance().user == null ? "" : UserSession.getInstance().user.name;
        if (owner.length() <= 0) {
            MessageLog.log("OWNER LEn" + owner.length());
            owner = UserSession.getInstance().user == null ? "" : UserSession.getInstance().user.name;
        }
        String where = "";
        String[] whereArgs = null;
        // A null or blank query lists every row of the owner.
        if (query == null || query.trim().length() <= 0) {
            where = OWNER.getCOLUMN_NAME() + "= ?";
            whereArgs = new String[]{owner};
        } else {
            // t1 and t2 are built the same way. Each joins the five columns as "FIRST_NAME LIKE ?
            // OR ... OR MAIN_LOCK", and the trailing " LIKE ?" after each closes its last column.
            String t1 = TextUtils.join(" LIKE ? OR ", new String[]{FIRST_NAME.getCOLUMN_NAME(), LAST_NAME.getCOLUMN_NAME(), CITY.getCOLUMN_NAME(), ADDRESS.getCOLUMN_NAME(), MAIN_LOCK.getCOLUMN_NAME()});
            String t2 = TextUtils.join(" LIKE ? OR ", new String[]{FIRST_NAME.getCOLUMN_NAME(), LAST_NAME.getCOLUMN_NAME(), CITY.getCOLUMN_NAME(), ADDRESS.getCOLUMN_NAME(), MAIN_LOCK.getCOLUMN_NAME()});
            where = "(" + t1 + " LIKE ? OR " + t2 + " LIKE ? " + ") AND " + OWNER.getCOLUMN_NAME() + "= ?";
            actual_length = 10;
            whereArgs = new String[actual_length + 1];
            // The loop runs for arg 0 and arg 5 and fills indexes 0 to 9 with the query plus "%",
            // which is a prefix match. For the query "An", every LIKE compares against "An%", and
            // index 10 holds the owner.
            for (int arg = 0; arg < actual_length; arg += 5) {
                whereArgs[arg] = query + "%";
                whereArgs[arg + 1] = query + "%";
                whereArgs[arg + 2] = query + "%";
                whereArgs[arg + 3] = query + "%";
                whereArgs[arg + 4] = query + "%";
            }
            whereArgs[actual_length] = owner;
        }
        // These are the search suggestion column names that the platform's search UI reads. The
        // mapping below supplies their values.
        String[] columns = new String[]{"_id", "suggest_text_1", "suggest_text_2", "suggest_intent_data_id", "suggest_icon_1", "intent_extra_data_key"};
        SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
        // The projection map aliases table columns to the suggestion names. suggest_text_1 is
        // "first last", suggest_text_2 is "address, city", and _id and suggest_intent_data_id are
        // the rowid. suggest_shortcut_id is mapped but not requested in columns, so it is not
        // selected.
        HashMap map = new HashMap();
        map.put("suggest_text_1", "(" + FIRST_NAME.getCOLUMN_NAME() + " || " + "\" \"" + " || " + LAST_NAME.getCOLUMN_NAME() + ") AS " + "suggest_text_1");
        map.put("suggest_text_2", ADDRESS.getCOLUMN_NAME() + " || \", \" || " + CITY.getCOLUMN_NAME() + " AS " + "suggest_text_2");
        // intent_extra_data_key carries the INACTIVE flag. The row loop below reads it again to
        // mark inactive names.
        map.put("intent_extra_data_key", INACTIVE.getCOLUMN_NAME() + " AS " + "intent_extra_data_key");
        map.put("_id", "rowid AS " + "_id");
        map.put("suggest_intent_data_id", "rowid AS " + "suggest_intent_data_id");
        map.put("suggest_shortcut_id", "rowid AS " + "suggest_shortcut_id");
        // suggest_icon_1 carries the MAIN_LOCK value from the query. The row loop replaces it with
        // an icon URI.
        map.put("suggest_icon_1", MAIN_LOCK.getCOLUMN_NAME() + " AS " + "suggest_icon_1");
        builder.setTables(TABLE_NAME);
        builder.setProjectionMap(map);

        final String orderBy = FIRST_NAME.getCOLUMN_NAME() + "," + LAST_NAME.getCOLUMN_NAME() + "," + SERVER_ID.getCOLUMN_NAME();
        Cursor cursor = builder.query(getDatabase(), columns, where, whereArgs, orderBy, null, null);

        // With no matches, a single row is returned with id -1, a not-found text and a fixed icon
        // resource, so the suggestion list is never empty.
        if (cursor.getCount() == 0) {
            cursor.close();
            MatrixCursor matrixCursor = new MatrixCursor(columns, 1);
            Object columnValues[] = {-1, context.getString(R.string.no_matching_consumer_found), "", -1, "android.resource://se.evvitor.sttmobile/2130837647", ""};
            matrixCursor.addRow(columnValues);
            return matrixCursor;
        }

        MatrixCursor matrixCursor = new MatrixCursor(columns);

        Context appContext = ApplicationState.getContext();

        // Rows are copied into a MatrixCursor so that the icon and name columns can be rewritten.
        // The query cursor is closed afterwards.
        while (cursor.moveToNext()) {
            Vector vector = new Vector();
            for (int index = 0; index < 6; index++) {
                // A lock value above 0 picks the locked-user icon, and any other value picks the
                // plain user icon.
                if (columns[index].compareTo("suggest_icon_1") == 0) {
                    int lockValue = cursor.getInt(cursor.getColumnIndexOrThrow(columns[index]));
                    String iconValue = "android.resource://se.evvitor.sttmobile/" + (lockValue > 0 ? R.drawable.userwithlock : R.drawable.usernew);
                    vector.add(iconValue);
                } else if (columns[index].compareTo("suggest_text_1") == 0) {
                    String nameValue = cursor.getString(cursor.getColumnIndexOrThrow(columns[index]));
                    // columns[5] is intent_extra_data_key, which holds INACTIVE. A value above 0
                    // appends the inactive label to the name.
                    int protectedValue = cursor.getInt(cursor.getColumnIndexOrThrow(columns[5]));
                    if (protectedValue > 0) {
                        nameValue += " (" + appContext.getString(R.string.inactive_consumer) + ")";
                    }
                    vector.add(nameValue);
                } else {
                    vector.add(cursor.getString(cursor.getColumnIndexOrThrow(columns[index])));
                }
            }
            matrixCursor.addRow(vector);
        }
        cursor.close();
        return matrixCursor;
    }

    /**
     * Matches the tag against either RFID column, limited to the owner's rows.
     */
    public final Cursor findByRfid(String rfid) {
        refreshOwner();
        String where = "(" + RFID.getCOLUMN_NAME() + " = ? OR " + RFIDSecond.getCOLUMN_NAME() + " = ? ) AND " + OWNER.getCOLUMN_NAME() + "= ?";
        String[] whereArgs = new String[]{rfid, rfid, owner};
        return  getDatabase().query(TABLE_NAME, null, where, whereArgs , null, null, null);
    }

    /**
     * The owner is only replaced while it is empty. If there is still no session user, it stays
     * empty and owner-filtered queries match no rows.
     */
    private void refreshOwner() {
        if (owner.length() <= 0) {
            owner = UserSession.getInstance().user == null ? "" : UserSession.getInstance().user.name;
        }
    }

    /**
     * Only the current owner's rows are searched. bindAndInsert relies on this lookup to decide
     * between update and insert.
     */
    public final Cursor findByServerId(String serverId) {
        refreshOwner();
        String where = SERVER_ID.getCOLUMN_NAME() + " = ? AND " + OWNER.getCOLUMN_NAME() + "= ?";

        String[] whereArgs = new String[]{serverId, owner};
        Cursor result = getDatabase().query(TABLE_NAME, null, where, whereArgs , null, null, null);
        return result;
    }

    public final Cursor findBySsn(String ssn) {
        refreshOwner();
        String where = SSN.getCOLUMN_NAME() + " = ? AND " + OWNER.getCOLUMN_NAME() + "= ?";
        String[] whereArgs = new String[]{ssn, owner};
        return getDatabase().query(TABLE_NAME, null, where, whereArgs, null, null, null);
    }

    public final Cursor findById(String id) {
        refreshOwner();
        String where = ID.getCOLUMN_NAME() + " = ? AND " + OWNER.getCOLUMN_NAME() + "= ?";

        String[] whereArgs = new String[]{id, owner};
        return getDatabase().query(TABLE_NAME, null, where, whereArgs , null, null, null);
    }

    public final Cursor findByAlarmCode(String alarmcode) {
        refreshOwner();
        String where = ALARM_CODE.getCOLUMN_NAME() + " = ? AND " + OWNER.getCOLUMN_NAME() + "= ?";
        String[] whereArgs = new String[]{alarmcode, owner};
        return getDatabase().query(TABLE_NAME, null, where, whereArgs , null, null, null);
    }

    /**
     * SSN takes precedence: a non-empty SSN always queries by SSN, and the server id is used only
     * when SSN is null or empty.
     */
    public final Cursor findBySsnOrServerId(String ssn, String serverId) {
        Cursor cursor;
        if (ssn != null && ssn.length() > 0) {
            cursor = findBySsn(ssn);
        } else {
            cursor = findByServerId(serverId);
        }
        return cursor;
    }

    public final Cursor queryAllByOwner() {
        refreshOwner();

        String where= OWNER.getCOLUMN_NAME() + "= ?";
        String[] whereArgs = new String[]{owner};

        // Grouping by SERVER_ID returns one row per server id. All rows sharing an empty server
        // id, as the insert path stores for a missing one, collapse into one row.
        return  getDatabase().query(TABLE_NAME, null, where, whereArgs , SERVER_ID.getCOLUMN_NAME(), null, null);
    }

    public final Cursor queryAllOrderedByName() {
        refreshOwner();

        String where = OWNER.getCOLUMN_NAME() + "= ?";
        String[] whereArgs = new String[]{owner};

        // Grouped by server id like queryAllByOwner, and additionally ordered by last name.
        return getDatabase().query(TABLE_NAME, null, where, whereArgs , SERVER_ID.getCOLUMN_NAME(), null,LAST_NAME.getCOLUMN_NAME());
    }

    private Cursor findMainLocked() {
        refreshOwner();
        String where = MAIN_LOCK.getCOLUMN_NAME() + " = ? AND " + OWNER.getCOLUMN_NAME() + "= ?";
        // MAIN_LOCK is compared with the string "1", matching the "1" and "0" values the write
        // paths store.
        String[] whereArgs = new String[]{"" + "1", owner};

        return getDatabase().query(TABLE_NAME, null, where, whereArgs , SERVER_ID.getCOLUMN_NAME(), null, null);
    }

    /**
     * Maps only the first row, or returns null when the cursor is empty. The cursor is left open
     * in both cases.
     */
    public static ServiceConsumer consumerFromCursor(Cursor cursor) {
        ServiceConsumer pi;
        if (!cursor.moveToFirst()) {
            pi = null;
        } else {
            pi = new ServiceConsumer();
            pi.ssn = readString(cursor, SSN);
            pi.alarmCode = readString(cursor, ALARM_CODE);
            pi.rfid = readString(cursor, RFID);
            pi.rfidSecond = readString(cursor, RFIDSecond);
            pi.firstName = readString(cursor, FIRST_NAME);
            pi.lastName = readString(cursor, LAST_NAME);
            pi.address = readString(cursor, ADDRESS);
            pi.zipCode = readString(cursor, ZIP_CODE);
            pi.city = readString(cursor, CITY);
            pi.phoneNo = readString(cursor, PHONE_NO);
            pi.keyInfo = readString(cursor, KEY_INFO);
            pi.doorCode = readString(cursor, DOOR_CODE);
            pi.importantNotes = readString(cursor, IMPORTANT_NOTES);
            pi.routeDescription = readString(cursor, ROUTE_DESC);
            // ID, LOCK_VALUE and SHOW_ALLSERVICES go through Integer.parseInt, so a non-numeric or
            // empty stored value throws NumberFormatException.
            pi.id = Integer.parseInt(readString(cursor, ID));
            pi.serverId = readString(cursor, SERVER_ID);

            pi.deleteProtected = readBoolean(cursor, REMOVE_PROTECTED);

            pi.delete = readBoolean(cursor, DELETE_NAME);
            pi.deleteDate = readDate(cursor, DELETE_DATE);
            pi.mainLock = readBoolean(cursor, MAIN_LOCK);
            pi.mainLockValue = Integer.parseInt(readString(cursor, LOCK_VALUE));
            pi.relatives = stringToRelatives(readString(cursor, RELATIVES_INFO));
            pi.hasNotes = readBoolean(cursor, HAS_NOTES);
            pi.hasRelay = readBoolean(cursor, HAS_RELAY);
            pi.isInactive = readBoolean(cursor, INACTIVE);
            pi.showAllServices = Integer.parseInt(readString(cursor, SHOW_ALLSERVICES));
            pi.grantedServicesId = stringToList(readString(cursor, GRANTED_SERVICES));

        }
        return pi;
    }

    public static Vector consumersFromCursor(Cursor cursor) {
        Vector vector = new Vector();
        // A non-empty cursor is read from first to last row and left open. An empty cursor is
        // closed here, and null is returned instead of an empty vector.
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                ServiceConsumer pi = new ServiceConsumer();

                pi.ssn = readString(cursor, SSN);
                pi.alarmCode = readString(cursor, ALARM_CODE);
                pi.rfid = readString(cursor, RFID);
                pi.rfidSecond = readString(cursor, RFIDSecond);
                pi.firstName = readString(cursor, FIRST_NAME);
                pi.lastName = readString(cursor, LAST_NAME);
                pi.address = readString(cursor, ADDRESS);
                pi.zipCode = readString(cursor, ZIP_CODE);
                pi.city = readString(cursor, CITY);
                pi.phoneNo = readString(cursor, PHONE_NO);
                pi.keyInfo = readString(cursor, KEY_INFO);
                pi.doorCode = readString(cursor, DOOR_CODE);
                pi.importantNotes = readString(cursor, IMPORTANT_NOTES);
                pi.routeDescription = readString(cursor, ROUTE_DESC);
                pi.id = Integer.parseInt(readString(cursor, ID));
                pi.serverId = readString(cursor, SERVER_ID);
                pi.deleteProtected = readBoolean(cursor, REMOVE_PROTECTED);
                pi.delete = readBoolean(cursor, DELETE_NAME);
                pi.deleteDate = readDate(cursor, DELETE_DATE);
                pi.mainLock = readBoolean(cursor, MAIN_LOCK);
                pi.mainLockValue = Integer.parseInt(readString(cursor, LOCK_VALUE));
                pi.relatives = stringToRelatives(readString(cursor, RELATIVES_INFO));
                pi.hasNotes = readBoolean(cursor, HAS_NOTES);
                pi.hasRelay = readBoolean(cursor, HAS_RELAY);
                pi.isInactive = readBoolean(cursor, INACTIVE);
                pi.showAllServices = Integer.parseInt(readString(cursor, SHOW_ALLSERVICES));
                pi.grantedServicesId = stringToList(readString(cursor, GRANTED_SERVICES));

                vector.add(pi);
                cursor.moveToNext();
            }
        } else {
            cursor.close();
            vector = null;
        }
        return vector;
    }

    /**
     * Maps the first row in the same way as consumerFromCursor, returning null for an empty
     * cursor.
     */
    private static ServiceConsumer consumerFromCursorFlagged(Cursor cursor, boolean filter) {
        ServiceConsumer pi;
        if (!cursor.moveToFirst()) {
            pi = null;
        } else {

            pi = new ServiceConsumer();

            pi.ssn = readString(cursor, SSN);
            pi.alarmCode = readString(cursor, ALARM_CODE);
            pi.rfid = readString(cursor, RFID);
            pi.rfidSecond = readString(cursor, RFIDSecond);
            pi.firstName = readString(cursor, FIRST_NAME);
            pi.lastName = readString(cursor, LAST_NAME);
            pi.address = readString(cursor, ADDRESS);
            pi.zipCode = readString(cursor, ZIP_CODE);
            pi.city = readString(cursor, CITY);
            pi.phoneNo = readString(cursor, PHONE_NO);
            pi.keyInfo = readString(cursor, KEY_INFO);
            pi.doorCode = readString(cursor, DOOR_CODE);
            pi.importantNotes = readString(cursor, IMPORTANT_NOTES);
            pi.routeDescription = readString(cursor, ROUTE_DESC);
            pi.id = Integer.parseInt(readString(cursor, ID));
            pi.serverId = readString(cursor, SERVER_ID);
            pi.deleteProtected = readBoolean(cursor, REMOVE_PROTECTED);

            pi.delete = readBoolean(cursor, DELETE_NAME);
            pi.deleteDate = readDate(cursor, DELETE_DATE);
            pi.mainLock = readBoolean(cursor, MAIN_LOCK);
            pi.mainLockValue = Integer.parseInt(readString(cursor, LOCK_VALUE));
            pi.relatives = stringToRelatives(readString(cursor, RELATIVES_INFO));
            pi.hasNotes = readBoolean(cursor, HAS_NOTES);
            pi.hasRelay = readBoolean(cursor, HAS_RELAY);
            pi.isInactive = readBoolean(cursor, INACTIVE);
            pi.showAllServices = Integer.parseInt(readString(cursor, SHOW_ALLSERVICES));
            pi.grantedServicesId = stringToList(readString(cursor, GRANTED_SERVICES));


        }
        return pi;
    }

    /**
     * getColumnIndexOrThrow throws IllegalArgumentException when the cursor does not include the
     * column, so the cursor must come from a query over the full table columns.
     */
    private static String readString(Cursor cursor, PersonInfoTable value) {
        return cursor.getString(cursor.getColumnIndexOrThrow(value.getCOLUMN_NAME()));

    }

    /**
     * Only the exact string "1" is true. A NULL column value makes equals throw
     * NullPointerException, so columns read this way must hold text.
     */
    private static boolean readBoolean(Cursor cursor, PersonInfoTable value) {
        return cursor.getString(cursor.getColumnIndexOrThrow(value.getCOLUMN_NAME())).equals("1");
    }

    /**
     * Stored 0 means no date and gives null. Any other value is milliseconds since the epoch, so
     * "5000" gives a Date 5000 ms after the epoch.
     */
    private static Date readDate(Cursor cursor, PersonInfoTable value) {
        Long time = Long.parseLong(readString(cursor, value));
        return time == 0L ? null : new Date(time);
    }

    /**
     * Produces "name,phone;" for each relative, so Ann with phone 123 plus a relative with no name
     * and phone 456 gives "Ann,123;" followed by NULL_MARKER and ",456;". Empty fields are
     * replaced with NULL_MARKER in the RelativeInfo objects themselves. Names and numbers must not
     * contain ',' or ';', because stringToRelatives splits on them. A null or empty vector gives
     * an empty string.
     */
    private static String relativesToString(Vector relatives) {
        StringBuilder builder = new StringBuilder();
        String result = "";
        if (relatives != null && relatives.size() > 0) {
            try {
                for (Iterator iterator = relatives.iterator(); iterator.hasNext(); ) {
                    RelativeInfo relative = (RelativeInfo) iterator.next();
                    if (TextUtils.isEmpty(relative.mName))
                        relative.mName = NULL_MARKER;
                    builder.append(relative.mName);
                    builder.append(',');
                    if (TextUtils.isEmpty(relative.mPhoneNumber))
                        relative.mPhoneNumber = NULL_MARKER;
                    builder.append(relative.mPhoneNumber);
                    builder.append(';');
                }
                result = builder.toString();
            } catch (Exception e) {
                // Any failure while building, such as an element that is not a RelativeInfo,
                // yields an empty string rather than a partial list.
                result = "";
            }
        }
        return result;
    }

    /**
     * Reverses relativesToString. Null or empty input gives null.
     */
    private static Vector stringToRelatives(String input) {
        if (input == null || TextUtils.isEmpty(input))
            return null;
        Vector results = null;
        try {
            // Runs of ';' or ',' count as one separator, and Java's split drops trailing empty
            // strings. "A,1;B,2;" therefore gives two entries, with no empty third one.
            String[] entries = input.split("[;]+");
            results = new Vector();
            String[] elements;
            for (String entry : entries) {
                elements = entry.split("[,]+");
                RelativeInfo relative = new RelativeInfo();
                // An entry with fewer than two fields throws ArrayIndexOutOfBoundsException, which
                // the catch turns into a null result for the whole list.
                relative.mName = elements[0];
                if (relative.mName.equals(NULL_MARKER))
                    relative.mName = "";
                relative.mPhoneNumber = elements[1];
                if (relative.mPhoneNumber.equals(NULL_MARKER))
                    relative.mPhoneNumber = "";
                results.add(relative);
            }
        } catch (Exception e) {
            results = null;
        }
        return results;
    }

    /**
     * Joins strings with a trailing ';' after each one, so [a, b] becomes "a;b;". A null or empty
     * vector, or an element that is not a String, gives an empty string.
     */
    private static String joinStrings(Vector elements) {
        StringBuilder builder = new StringBuilder();
        String result = "";
        if (elements != null && elements.size() > 0) {
            try {
                for (Iterator iterator = elements.iterator(); iterator.hasNext(); ) {
                    String entry = (String) iterator.next();
                    builder.append(entry);
                    builder.append(';');
                }
                result = builder.toString();
            } catch (Exception e) {
                result = "";
            }
        }
        return result;
    }

    /**
     * Splits on runs of ';', so "a;b;" gives [a, b]. Empty input gives null, which means an empty
     * list saved through joinStrings reads back as null.
     */
    private static Vector stringToList(String input) {
        if (TextUtils.isEmpty(input))
            return null;
        Vector results = null;
        try {
            String[] entries = input.split("[;]+");
            results = new Vector();
            Collections.addAll(results, entries);
        } catch (Exception e) {
            results = null;
        }
        return results;
    }

    public final void deleteAll() {
        try {
            // The where clause "1" is always true, so this deletes the rows of every owner, not
            // only the current one. An SQLException is only logged.
            getDatabase().delete(TABLE_NAME, "1", null);
        } catch (SQLException e) {
            Log.d(TAG, "Failed to delete person info. " + e.getMessage());
        }
    }
    public static void doNothing() {

    }
    public final void deleteAllExceptProtected() {
        try {

            // Deletes the rows of every owner unless the protection flag is 1. Rows whose flag is
            // NULL are kept as well, because NULL<>1 is not true in SQL.
            int nr= getDatabase().delete(TABLE_NAME, REMOVE_PROTECTED.COLUMN_NAME + "<>1", null);
            MessageLog.log("PIS:deleteAllPersonInfoExceptProtected: Removed " + nr + " rows from db");
        } catch (SQLException e) {
            Log.d(TAG, "Failed to delete person info. " + e.getMessage());
        }
    }

    public final void deleteExpiredDeleted(Date now) {
        try {

            StringBuilder whereClause = new StringBuilder();
            whereClause.append(DELETE_NAME.COLUMN_NAME + "=1 AND");
            // The cutoff is inlined as epoch milliseconds. A flagged row with no delete date,
            // stored as 0, is always older than now and is removed. Rows of every owner are
            // affected.
            whereClause.append("(" + DELETE_DATE.COLUMN_NAME + "<" + now.getTime() + ")");
            int deleted= getDatabase().delete(TABLE_NAME, whereClause.toString(), null);
            MessageLog.log("deleteAllEnteriesSetToDeleted: Removed " + deleted + " rows from db");
        } catch (SQLException e) {
            Log.d(TAG, "Failed to delete person info. " + e.getMessage());
        }
    }
    private void openDatabase() {
        getDatabase();

    }
}
