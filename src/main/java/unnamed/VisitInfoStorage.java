package unnamed;

import static se.evvitor.sttmobile.storage.schema.VisitInfoTable.*;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Vector;

import se.evvitor.sttmobile.data.Service;
import se.evvitor.sttmobile.data.ServiceConsumer;
import se.evvitor.sttmobile.data.User;
import se.evvitor.sttmobile.storage.schema.VisitInfoTable;
import se.evvitor.sttmobile.visit.Visit;

/**
 * Reads and writes visit rows in VisitInfoTable, one row per visit, scoped by the owner name
 * stored in OWNER.
 */
public class VisitInfoStorage extends LocalDatabase {
    static final String TAG = VisitInfoStorage.class.getSimpleName();

    private final Context context;
    private final SttMobileDbHelper dbHelper;
    private String ownerName;

    public VisitInfoStorage(Context context) {
        new VisitInserter(this);
        this.context = context;
        this.dbHelper = getHelper(this.context);
        User user = UserSession.getInstance().user;

        // The owner comes from the session user. The stored user is loaded instead when the
        // session has no user or the user's name is empty. The owner is fixed for this instance;
        // it is written to every row and filtered on by every query.
        if (user == null || TextUtils.isEmpty(user.name)) {
            user = loadUser(this.context);
        }

        this.ownerName = user.name;
    }

    // Column values for the insert statement, bound in column order
    private final LinkedHashMap pendingValues = new LinkedHashMap();

    /**
     * Writes one visit either as an update of its existing row or as a new row through the shared
     * insert statement, then adjusts the consumer's delete state from the visit status.
     */
    public void writeVisit(Visit visit, SQLiteStatement statement) {
        // A non-negative id means the row already exists and is updated by id. A negative id means
        // a new row, whose id is taken from the insert below. Only the insert path uses the
        // compiled statement.
        if (visit.id >= 0) {
            MessageLog.log("Update status to " + visit.status + " for id " + visit.id);
            ContentValues values = new ContentValues();

            if (visit.serverId != null) {
                values.put(SERVER_ID.getCOLUMN_NAME(), visit.serverId);
            } else {
                values.put(SERVER_ID.getCOLUMN_NAME(), "0");
            }
            values.put(NAME.getCOLUMN_NAME(), visit.name);
            values.put(DESCRIPTION.getCOLUMN_NAME(), visit.description);
            // Unlike the insert path, a null startTime is not mapped to "0" here.
            values.put(START_TIME.getCOLUMN_NAME(), "" + visit.startTime.getTime());
            values.put(END_TIME.getCOLUMN_NAME(), visit.endTime == null ? "0" : "" + visit.endTime.getTime());
            values.put(EXPECTED_DURATION.getCOLUMN_NAME(), "" + visit.expectedDuration);
            values.put(OPERATOR.getCOLUMN_NAME(), visit.operator);
            values.put(NEXT_VISIT_DESCRIPTION.getCOLUMN_NAME(), visit.nextPlannedVisitDescription);
            values.put(DOUBLE_VISIT_NAME.getCOLUMN_NAME(), visit.CoWorkerVisitDescription);
            values.put(DOUBLE_VISIT_PHONE.getCOLUMN_NAME(), visit.CoWorkerVisitPhone);
            values.put(OWNER.getCOLUMN_NAME(), ownerName);
            values.put(EXCEPTION_GUID.getCOLUMN_NAME(), visit.exceptionGuid);
            values.put(OLD_TIME.getCOLUMN_NAME(), (visit.olddate == null ? "0" : "" + visit.olddate.getTime()));
            if (visit.instanceID != null) {
                values.put(INSTANCE_ID.getCOLUMN_NAME(), visit.instanceID);
            } else {
                values.put(INSTANCE_ID.getCOLUMN_NAME(), "0");
            }
            values.put(IS_INFO.getCOLUMN_NAME(), (visit.isInfo ? "1" : "0"));

            if (visit.consumer != null) {
                values.put(PERSON_ID.getCOLUMN_NAME(), "" + visit.consumer.id);
                values.put(PERSON_SSN.getCOLUMN_NAME(), visit.consumer.ssn);
                values.put(ALARM_CODE.getCOLUMN_NAME(), visit.consumer.alarmCode);
                values.put(FIRST_NAME.getCOLUMN_NAME(), visit.consumer.firstName);
                values.put(LAST_NAME.getCOLUMN_NAME(), visit.consumer.lastName);
                values.put(ADDRESS.getCOLUMN_NAME(), visit.consumer.address);
                values.put(ZIP_CODE.getCOLUMN_NAME(), visit.consumer.zipCode);
                values.put(CITY.getCOLUMN_NAME(), visit.consumer.city);
                values.put(DOOR_CODE.getCOLUMN_NAME(), visit.consumer.doorCode);
                values.put(KEY_INFO.getCOLUMN_NAME(), visit.consumer.keyInfo);
                values.put(PHONE_NO.getCOLUMN_NAME(), visit.consumer.phoneNo);
                values.put(IMPORTANT_NOTES.getCOLUMN_NAME(), visit.consumer.importantNotes);
                values.put(ROUTE_DESC.getCOLUMN_NAME(), visit.consumer.routeDescription);
                values.put(MAIN_LOCKVALUE.getCOLUMN_NAME(), "" + visit.consumer.mainLockValue);
                values.put(PERSON_SERVER_ID.getCOLUMN_NAME(), "" + visit.consumer.serverId);
            } else {
                values.put(PERSON_ID.getCOLUMN_NAME(), "-1");
                values.put(PERSON_SSN.getCOLUMN_NAME(), "0");
                values.put(ALARM_CODE.getCOLUMN_NAME(), "");
                values.put(FIRST_NAME.getCOLUMN_NAME(), "");
                values.put(LAST_NAME.getCOLUMN_NAME(), "");
                values.put(ADDRESS.getCOLUMN_NAME(), "");
                values.put(ZIP_CODE.getCOLUMN_NAME(), "");
                values.put(CITY.getCOLUMN_NAME(), "");
                values.put(DOOR_CODE.getCOLUMN_NAME(), "");
                values.put(KEY_INFO.getCOLUMN_NAME(), "");
                values.put(PHONE_NO.getCOLUMN_NAME(), "");
                values.put(IMPORTANT_NOTES.getCOLUMN_NAME(), "");
                values.put(ROUTE_DESC.getCOLUMN_NAME(), "");
                values.put(MAIN_LOCKVALUE.getCOLUMN_NAME(), "0");
                values.put(PERSON_SERVER_ID.getCOLUMN_NAME(), "0");
            }

            values.put(TRAVELMODE.getCOLUMN_NAME(), visit.travelMode);
            values.put(SPECILA_NOTE.getCOLUMN_NAME(), visit.specialNotesVisit);

            if (visit.started) {
                values.put(STARTED.getCOLUMN_NAME(), 1);
            } else {
                values.put(STARTED.getCOLUMN_NAME(), 0);
            }

            if (visit.plannedServices != null && visit.plannedServices.size() != 0) {
                StringBuilder sb = new StringBuilder();
                for (int i = 0; i < visit.plannedServices.size(); i++) {
                    Service temp = (Service) visit.plannedServices.get(i);
                    // Each service is written as "id##name##type##serviceType##subCategory@@",
                    // which readVisit splits back apart. For example, id 7, name Wash, type A,
                    // serviceType true and subCategory B give "7##Wash##A##true##B@@". A null
                    // field is written as the text "null". A field containing "##" or "@@" splits
                    // into extra parts on read.
                    sb.append(temp.id + "##" + temp.name + "##" + temp.type + "##" + temp.serviceType + "##" + temp.subCategory + "@@");
                }
                values.put(PLANNED_SERVICES.getCOLUMN_NAME(), sb.toString());
            } else
                values.put(PLANNED_SERVICES.getCOLUMN_NAME(), "");
            if (visit.performedServices != null && visit.performedServices.size() != 0) {
                StringBuilder sb = new StringBuilder();
                for (int i = 0; i < visit.performedServices.size(); i++) {
                    Service temp = (Service) visit.performedServices.get(i);
                    sb.append(temp.id + "##" + temp.name + "##" + temp.type + "##" + temp.serviceType + "##" + temp.subCategory + "@@");
                }
                values.put(PERFORMED_SERVICES.getCOLUMN_NAME(), sb.toString());
            } else
                values.put(PERFORMED_SERVICES.getCOLUMN_NAME(), "");


            if (visit.isLocked()) {
                values.put(VISIT_LOCK.getCOLUMN_NAME(), 1);
            } else {
                values.put(VISIT_LOCK.getCOLUMN_NAME(), 0);
            }
            // Status is stored as text. readVisit parses it back with parseInt, so it must stay
            // numeric.
            values.put(STATUS.getCOLUMN_NAME(), "" + visit.status);
            if (visit.consumer != null && visit.consumer.mainLock == true) {
                values.put(MAIN_LOCK.getCOLUMN_NAME(), 1);
            } else {
                values.put(MAIN_LOCK.getCOLUMN_NAME(), 0);
            }
            String where = VisitInfoTable.ID.getCOLUMN_NAME() + "=" + visit.id;
            int count = getDatabase().update(TABLE_NAME, values, where + "", null);
            // A missing row is only logged. Nothing is inserted in its place, and the visit keeps
            // its id.
            if (count <= 0) {
                MessageLog.log("insertVisitInfo: No row updated for id: " + visit.id);
            }
        } else {
            if (visit.serverId != null) {
                pendingValues.put(SERVER_ID.getCOLUMN_NAME(), visit.serverId);
            } else {
                pendingValues.put(SERVER_ID.getCOLUMN_NAME(), "0");
            }

            pendingValues.put(NAME.getCOLUMN_NAME(), visit.name);
            pendingValues.put(DESCRIPTION.getCOLUMN_NAME(), visit.description);
            pendingValues.put(START_TIME.getCOLUMN_NAME(), visit.startTime == null ? "0" : "" + visit.startTime.getTime());
            pendingValues.put(END_TIME.getCOLUMN_NAME(), visit.endTime == null ? "0" : "" + visit.endTime.getTime());
            pendingValues.put(EXPECTED_DURATION.getCOLUMN_NAME(), "" + visit.expectedDuration);
            pendingValues.put(OPERATOR.getCOLUMN_NAME(), visit.operator);
            pendingValues.put(NEXT_VISIT_DESCRIPTION.getCOLUMN_NAME(), visit.nextPlannedVisitDescription);
            pendingValues.put(DOUBLE_VISIT_NAME.getCOLUMN_NAME(), visit.CoWorkerVisitDescription);
            pendingValues.put(DOUBLE_VISIT_PHONE.getCOLUMN_NAME(), visit.CoWorkerVisitPhone);
            pendingValues.put(OWNER.getCOLUMN_NAME(), ownerName);
            pendingValues.put(EXCEPTION_GUID.getCOLUMN_NAME(), visit.exceptionGuid);
            pendingValues.put(OLD_TIME.getCOLUMN_NAME(), (visit.olddate == null ? "0" : "" + visit.olddate.getTime()));
            if (visit.instanceID != null) {
                pendingValues.put(INSTANCE_ID.getCOLUMN_NAME(), visit.instanceID);
            } else {
                pendingValues.put(INSTANCE_ID.getCOLUMN_NAME(), "0");
            }
            pendingValues.put(IS_INFO.getCOLUMN_NAME(), (visit.isInfo ? "1" : "0"));

            if (visit.consumer != null) {
                pendingValues.put(ALARM_CODE.getCOLUMN_NAME(), visit.consumer.alarmCode);
                pendingValues.put(FIRST_NAME.getCOLUMN_NAME(), visit.consumer.firstName);
                pendingValues.put(LAST_NAME.getCOLUMN_NAME(), visit.consumer.lastName);
                pendingValues.put(ADDRESS.getCOLUMN_NAME(), visit.consumer.address);
                pendingValues.put(ZIP_CODE.getCOLUMN_NAME(), visit.consumer.zipCode);
                pendingValues.put(CITY.getCOLUMN_NAME(), visit.consumer.city);
                pendingValues.put(DOOR_CODE.getCOLUMN_NAME(), visit.consumer.doorCode);
                pendingValues.put(KEY_INFO.getCOLUMN_NAME(), visit.consumer.keyInfo);
                pendingValues.put(PHONE_NO.getCOLUMN_NAME(), visit.consumer.phoneNo);
                pendingValues.put(IMPORTANT_NOTES.getCOLUMN_NAME(), visit.consumer.importantNotes);
                pendingValues.put(ROUTE_DESC.getCOLUMN_NAME(), visit.consumer.routeDescription);
                pendingValues.put(PERSON_ID.getCOLUMN_NAME(), "" + visit.consumer.id);
                pendingValues.put(PERSON_SSN.getCOLUMN_NAME(), visit.consumer.ssn);
                pendingValues.put(MAIN_LOCKVALUE.getCOLUMN_NAME(), "" + visit.consumer.mainLockValue);
                pendingValues.put(PERSON_SERVER_ID.getCOLUMN_NAME(), "" + visit.consumer.serverId);

            } else {
                pendingValues.put(PERSON_ID.getCOLUMN_NAME(), "-1");
                pendingValues.put(PERSON_SSN.getCOLUMN_NAME(), "0");
                pendingValues.put(ALARM_CODE.getCOLUMN_NAME(), "");
                pendingValues.put(FIRST_NAME.getCOLUMN_NAME(), "");
                pendingValues.put(LAST_NAME.getCOLUMN_NAME(), "");
                pendingValues.put(ADDRESS.getCOLUMN_NAME(), "");
                pendingValues.put(ZIP_CODE.getCOLUMN_NAME(), "");
                pendingValues.put(CITY.getCOLUMN_NAME(), "");
                pendingValues.put(DOOR_CODE.getCOLUMN_NAME(), "");
                pendingValues.put(KEY_INFO.getCOLUMN_NAME(), "");
                pendingValues.put(PHONE_NO.getCOLUMN_NAME(), "");
                pendingValues.put(IMPORTANT_NOTES.getCOLUMN_NAME(), "");
                pendingValues.put(ROUTE_DESC.getCOLUMN_NAME(), "");
                pendingValues.put(MAIN_LOCKVALUE.getCOLUMN_NAME(), "0");
                pendingValues.put(PERSON_SERVER_ID.getCOLUMN_NAME(), "0");
            }
            pendingValues.put(SPECILA_NOTE.getCOLUMN_NAME(), visit.specialNotesVisit);
            pendingValues.put(TRAVELMODE.getCOLUMN_NAME(), visit.travelMode);
            if (visit.plannedServices != null && visit.plannedServices.size() != 0) {
                StringBuilder sb = new StringBuilder();
                for (int i = 0; i < visit.plannedServices.size(); i++) {
                    Service temp = (Service) visit.plannedServices.get(i);
                    sb.append(temp.id + "##" + temp.name + "##" + temp.type + "##" + temp.serviceType + "##" + temp.subCategory + "@@");
                }
                pendingValues.put(PLANNED_SERVICES.getCOLUMN_NAME(), sb.toString());
            } else
                pendingValues.put(PLANNED_SERVICES.getCOLUMN_NAME(), "");

            if (visit.performedServices != null && visit.performedServices.size() != 0) {
                StringBuilder sb = new StringBuilder();
                for (int i = 0; i < visit.performedServices.size(); i++) {
                    Service temp = (Service) visit.performedServices.get(i);
                    sb.append(temp.id + "##" + temp.name + "##" + temp.type + "##" + temp.serviceType + "##" + temp.subCategory + "@@");
                }
                pendingValues.put(PERFORMED_SERVICES.getCOLUMN_NAME(), sb.toString());
            } else
                pendingValues.put(PERFORMED_SERVICES.getCOLUMN_NAME(), "");
            if (visit.started) {
                pendingValues.put(STARTED.getCOLUMN_NAME(), "1");
            } else {
                pendingValues.put(STARTED.getCOLUMN_NAME(), "0");
            }

            pendingValues.put(STATUS.getCOLUMN_NAME(), "" + visit.status);
            pendingValues.put(OWNER.getCOLUMN_NAME(), "" + ownerName);

            if (visit.isLocked()) {
                pendingValues.put(VISIT_LOCK.getCOLUMN_NAME(), "1");
            } else {
                pendingValues.put(VISIT_LOCK.getCOLUMN_NAME(), "0");
            }
            if (visit.consumer != null && visit.consumer.mainLock == true) {
                pendingValues.put(MAIN_LOCK.getCOLUMN_NAME(), "1");
            } else {
                pendingValues.put(MAIN_LOCK.getCOLUMN_NAME(), "0");
            }

            statement.clearBindings();

            // Binding follows COLUMNS without its first entry, which is the same list and order
            // storeVisits and storeVisit use to build the INSERT. The map's own order does not
            // matter. For example, if COLUMNS has 40 entries, placeholders 1 to 39 are bound.
            Iterator iterator = Arrays.asList(COLUMNS).subList(1, COLUMNS.length).iterator();
            int position = 1;
            String value;

            while (iterator.hasNext()) {
                value = (String) pendingValues.get((String) iterator.next());
                // bindString does not accept null, so any column with no value, or with a null
                // field, is stored as the empty string on insert. The update path stores NULL for
                // the same fields instead.
                if (value == null) {
                    value = "";
                }
                statement.bindString(position++, value);
            }
            // executeInsert returns the new row id, or -1 if the insert failed. A visit whose
            // insert failed keeps a negative id and goes down the insert path again on its next
            // write.
            visit.id = statement.executeInsert();
        }
        // These person updates run after both the update and the insert path. Status 1 with no end
        // time protects the consumer from deletion and clears its delete flag. Status 3 marks the
        // consumer for deletion, dated from the visit start time. Any other status leaves the
        // consumer untouched.
        if (visit.consumer != null) {
            if (visit.status == 1 && visit.endTime == null) {
                MessageLog.log("Set personInfo to deleteProtected in DB");
                visit.consumer.deleteProtected = true;
                final PersonInfoStore personStore = new PersonInfoStore(context);
                visit.consumer.delete = false;
                personStore.updateDeleteProtected(visit.consumer);
                personStore.updateMainLockState(visit.consumer);
                personStore.updateDeleteState(visit.consumer);
            } else if (visit.status == 3) {
                visit.consumer.delete = true;
                visit.consumer.deleteDate = visit.startTime;
                visit.consumer.deleteProtected = true;
                final PersonInfoStore personStore = new PersonInfoStore(context);
                personStore.updateDeleteState(visit.consumer);
            }
        }
    }

    private SQLiteDatabase database6 = null;

    /**
     * Reopens the writable database when none is held or the held one has been closed.
     */
    SQLiteDatabase getDatabase6() {
        if (database6 == null) {
            database6 = dbHelper.getWritableDatabase();
        } else if (!database6.isOpen()) {
            database6 = dbHelper.getWritableDatabase();
        } else if (database6.isOpen()) {

        }
        return (database6);
    }

    public void release() {
        getDatabase();
    }


    /**
     * Status 3 is the status that getVisitsForConsumer leaves out. Returns null only if
     * constructing the Visit throws.
     */
    private static Visit createEmptyVisit() {
        try {
            Visit visit = new Visit();
            visit.status = 3;
            return visit;
        } catch (Exception e) {
            MessageLog.logError("Failed to get visit.", e);
        }
        return null;
    }

    private static void logVisits(List visits) {
        MessageLog.log("" + visits.size());
        for (Visit visit : (List<Visit>) visits) {
            MessageLog.log(visit.description);
        }
    }

    public void storeVisits(Vector visits) {
        try {
            final SQLiteDatabase db = getDatabase();
            // Builds "INSERT INTO table (c1,...,cn) values (?,...,?)" from COLUMNS without its
            // first entry. With three remaining columns, the tail is "values (?,?,?)". writeVisit
            // binds in that same order.
            String sql = "INSERT INTO " + TABLE_NAME +
                    " (" + TextUtils.join(",", Arrays.asList(COLUMNS).subList(1, COLUMNS.length)) + ") values (";
            String[] qCols = new String[Arrays.asList(COLUMNS).subList(1, COLUMNS.length).size()];
            for (int ii = 0; ii < qCols.length; ii++) {
                qCols[ii] = "?";
            }
            sql += TextUtils.join(",", qCols) + ")";

            SQLiteStatement statement = db.compileStatement(sql);
            // All visits are written in one transaction. An exception from any visit is printed
            // and swallowed before setTransactionSuccessful runs, so the whole batch rolls back.
            // The "Stored" line below is still logged.
            db.beginTransaction();
            MessageLog.log("Started transaction VISOT LIST");
            try {
                for (Visit visit : (Vector<Visit>) visits) {
                    writeVisit(visit, statement);
                }
                db.setTransactionSuccessful();

            } catch (Exception ex) {
                ex.printStackTrace();

            } finally {
                // The database is closed after every batch, whether or not it committed.
                db.endTransaction();
                statement.close();
                db.close();
            }
            MessageLog.log("Stored " + visits.size() + " visits into DB.");
        } catch (Exception e) {
            MessageLog.logError("Failed to save visit", e);
        }
    }

    public void storeVisit(Visit visit) {
        try {
            final SQLiteDatabase db = getDatabase();
            String sql = "INSERT INTO " + TABLE_NAME +
                    " (" + TextUtils.join(",", Arrays.asList(COLUMNS).subList(1, COLUMNS.length)) + ") values (";
            String[] qCols = new String[Arrays.asList(COLUMNS).subList(1, COLUMNS.length).size()];
            for (int ii = 0; ii < qCols.length; ii++) {
                qCols[ii] = "?";
            }
            sql += TextUtils.join(",", qCols) + ")";

            SQLiteStatement statement = db.compileStatement(sql);

            db.beginTransaction();
            MessageLog.log("Started transaction STORE Visit");
            // An exception here rolls the transaction back through the finally. It is then logged
            // by the outer catch and not rethrown.
            try {
                writeVisit(visit, statement);

                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
                statement.close();
                db.close();
            }


        } catch (Exception e) {
            MessageLog.logError("Failed to save visit", e);
        }
    }

    public void deleteOldVisits(Date dateInCutoff) {
        // A cutoff at or before the epoch deletes nothing. Otherwise every status 0 row is removed
        // regardless of time. Status 3 rows are removed only when END_TIME is earlier than the
        // cutoff in milliseconds.
        if (dateInCutoff.getTime() > 0) {
            try {
                int rowsDeleted = getDatabase().delete(TABLE_NAME, STATUS.getCOLUMN_NAME() +
                        "=0" +
                        " OR (" + STATUS.getCOLUMN_NAME() + "=3" +
                        " AND " + END_TIME.getCOLUMN_NAME() + "<" + dateInCutoff.getTime() + ")", null);
                MessageLog.log("VisitStorage: Removed " + rowsDeleted + " rows from db");

            } catch (SQLException e) {
                MessageLog.logError("Failed to delete old visits.", e);
            }
        }
    }

    public void deleteAllVisits() {
        try {
            // A where clause of "1" matches every row.
            getDatabase().delete(TABLE_NAME, "1", null);
        } catch (SQLException e) {
            Log.d(TAG, "Failed to delete lock info. " + e.getMessage());
        }
    }

    private void deleteAllVisitsExceptOngoing() {
        try {
            int r = getDatabase().delete(TABLE_NAME, STATUS + "<>1", null);
            MessageLog.log("deleteAllVisitsExceptOngoing size: " + r);
        } catch (SQLException e) {
            Log.d(TAG, "Failed to delete lock info. " + e.getMessage());
        }
    }

    public void deleteFinishedVisits() {
        try {
            int r = getDatabase().delete(TABLE_NAME, STATUS + "=0", null);
            MessageLog.log("deleteAllVisitsExceptOngoing size: " + r);
        } catch (SQLException e) {
            Log.d(TAG, "Failed to delete lock info. " + e.getMessage());
        }
    }

    public Vector getVisitsForConsumer(ServiceConsumer consumer) {
        Vector v = new Vector();
        Cursor cursor;
        try {
            if (consumer == null) {
                return v;
            } else {
                // The server id is tried first. The ssn is tried only when the server id is empty
                // or matches no rows. Status 3 visits are left out, and each returned visit gets
                // the passed consumer object. An exception ends the search and returns the visits
                // collected so far.
                if (consumer.serverId != null && consumer.serverId.length() > 0) {
                    cursor = queryByPersonId(consumer.serverId);
                    if (cursor.getCount() > 0) {
                        cursor.moveToFirst();
                        do {
                            Visit visit = readVisit(cursor);
                            if (visit != null && visit.status != 3) {
                                visit.consumer = consumer;
                                v.add(visit);
                            }
                        } while (cursor.moveToNext());
                    } else if (consumer.ssn != null && consumer.ssn.length() > 0) {
                        cursor = queryBySsn(consumer.ssn);
                        if (cursor.getCount() > 0) {
                            cursor.moveToFirst();
                            do {
                                Visit visit = readVisit(cursor);
                                if (visit != null && visit.status != 3) {
                                    visit.consumer = consumer;
                                    v.add(visit);
                                }
                            } while (cursor.moveToNext());
                        }
                        cursor.close();
                    }
                    cursor.close();
                } else {
                    if (consumer.ssn != null && consumer.ssn.length() > 0) {
                        cursor = queryBySsn(consumer.ssn);
                        if (cursor.getCount() > 0) {
                            cursor.moveToFirst();
                            do {
                                Visit visit = readVisit(cursor);
                                if (visit != null && visit.status != 3) {
                                    visit.consumer = consumer;
                                    v.add(visit);
                                }
                            } while (cursor.moveToNext());
                        }
                        cursor.close();
                    }
                }
            }

        } catch (Exception ex) {
            MessageLog.log("getVisitsForConsumer:" + ex.getMessage());
            MessageLog.log("" + ex.getStackTrace());
        }

        return v;
    }

    private Cursor queryByPersonId(String personId) {
        String where = PERSON_ID.getCOLUMN_NAME() + " = ? AND "
                + OWNER.getCOLUMN_NAME() + "=" + DatabaseUtils.sqlEscapeString("" + ownerName);
        String[] whereArgs = new String[]{personId};
        SQLiteDatabase db = getDatabase();
        Cursor cursor = db.query(TABLE_NAME, null, where, whereArgs, null, null, null);
        return cursor;
    }


    public Cursor queryByStatus(String[] status) {
        String where = "(";
        // Only one placeholder is built, so status must hold exactly one value. Android rejects
        // more bind arguments than there are placeholders.
        for (int i = 0; i <= 0; i++) {
            where += STATUS.getCOLUMN_NAME() + " = ?";
        }
        where = where + ") AND " + OWNER.getCOLUMN_NAME() + "=" + DatabaseUtils.sqlEscapeString("" + ownerName);
        SQLiteDatabase db = getDatabase();
        Cursor cursor = db.query(TABLE_NAME, null, where, status, null, null, START_TIME + " DESC");
        return cursor;
    }

    public Cursor queryByStatusOrderByEndTime(String[] status) {
        String where = STATUS.getCOLUMN_NAME() + " = ?  AND " + OWNER.getCOLUMN_NAME() + "="
                + DatabaseUtils.sqlEscapeString("" + ownerName);
        SQLiteDatabase db = getDatabase();
        Cursor cursor = db.query(TABLE_NAME, null, where, status, null, null, END_TIME + " DESC");
        return cursor;
    }

    private Cursor queryBySsn(String ssn) {
        String where = PERSON_SSN.getCOLUMN_NAME() + " = ? AND " + OWNER.getCOLUMN_NAME() + "="
                + DatabaseUtils.sqlEscapeString("" + ownerName);
        String[] whereArgs = new String[]{ssn};
        SQLiteDatabase db = getDatabase();
        Cursor cursor = db.query(TABLE_NAME, null, where, whereArgs, null, null, null);
        return cursor;
    }

    private static Visit readVisit(Cursor cursor) {
        Visit visit = null;
        // Returns null only when the cursor has no rows. Otherwise the caller must have placed the
        // cursor on a row. ID, EXPECTED_DURATION, STATUS and MAIN_LOCKVALUE must hold integer
        // text, or parsing throws out of this method.
        if (cursor.getCount() > 0) {
            visit = new Visit();

            visit.serverId = getString(cursor, SERVER_ID);
            visit.name = getString(cursor, NAME);
            visit.description = getString(cursor, DESCRIPTION);
            visit.startTime = getDate(cursor, START_TIME);
            visit.endTime = getDate(cursor, END_TIME);

            visit.expectedDuration = Integer.parseInt(getString(cursor, EXPECTED_DURATION));
            visit.status = Integer.parseInt(getString(cursor, STATUS));
            visit.operator = getString(cursor, OPERATOR);
            visit.id = Long.parseLong(getString(cursor, ID));
            visit.started = getBoolean(cursor, STARTED);
            visit.nextPlannedVisitDescription = getString(cursor, NEXT_VISIT_DESCRIPTION);
            visit.CoWorkerVisitDescription = getString(cursor, DOUBLE_VISIT_NAME);
            visit.CoWorkerVisitPhone = getString(cursor, DOUBLE_VISIT_PHONE);
            visit.owner = getString(cursor, OWNER);
            visit.exceptionGuid = getString(cursor, EXCEPTION_GUID);
            visit.setLocked(getBoolean(cursor, VISIT_LOCK));
            visit.olddate = getDate(cursor, OLD_TIME);

            // Consumer columns are copied onto the visit's own fields. visit.consumer is not set
            // here.
            visit.alarmCode = getString(cursor, ALARM_CODE);
            visit.firstName = getString(cursor, FIRST_NAME);
            visit.lastName = getString(cursor, LAST_NAME);
            visit.address = getString(cursor, ADDRESS);
            visit.zipCode = getString(cursor, ZIP_CODE);
            visit.city = getString(cursor, CITY);
            visit.doorCode = getString(cursor, DOOR_CODE);
            visit.keyInfo = getString(cursor, KEY_INFO);
            visit.phoneNo = getString(cursor, PHONE_NO);
            visit.importantNotes = getString(cursor, IMPORTANT_NOTES);
            visit.routeDescription = getString(cursor, ROUTE_DESC);
            visit.person_ssn = getString(cursor, PERSON_SSN);
            visit.person_server_id = getString(cursor, PERSON_SERVER_ID);

            visit.travelMode = getString(cursor, TRAVELMODE);
            visit.mainLock = (getBoolean(cursor, MAIN_LOCK));
            visit.mainLockValue = Integer.parseInt(getString(cursor, MAIN_LOCKVALUE));
            visit.specialNotesVisit = getString(cursor, SPECILA_NOTE);
            visit.instanceID = getString(cursor, INSTANCE_ID);
            visit.isInfo = getBoolean(cursor, IS_INFO);
            // Services are stored as entries ending in "@@", with fields separated by "##"
            String plannedservices = getString(cursor, PLANNED_SERVICES);
            try {
                ArrayList<Service> services = new ArrayList<Service>();
                // split drops the empty piece after the last "@@". An empty column gives one empty
                // piece, which is skipped, so the list comes out empty. A null column throws here;
                // the exception is caught, and plannedServices keeps whatever the new Visit held.
                String[] splitterOnTheList = plannedservices.split("@@");
                for (int i = 0; i < splitterOnTheList.length; i++) {
                    if (splitterOnTheList[i].length() > 0) {
                        String[] spiltteroneachservice = splitterOnTheList[i].split("##");
                        // An entry with fewer than five fields leaves the missing Service fields
                        // unset instead of failing.
                        if (spiltteroneachservice.length > 0) {
                            Service service = new Service();
                            service.id = (spiltteroneachservice[0]);
                            if (spiltteroneachservice.length >= 2)
                                service.name = (spiltteroneachservice[1]);
                            if (spiltteroneachservice.length >= 3)
                                service.type = (spiltteroneachservice[2]);
                            if (spiltteroneachservice.length >= 4) {
                                // parseBoolean gives true only for "true", in any letter case.
                                // Anything else, including the text "null", gives false.
                                service.serviceType = (Boolean.parseBoolean(spiltteroneachservice[3]));
                            }
                            if (spiltteroneachservice.length >= 5)
                                service.subCategory = (spiltteroneachservice[4]);

                            services.add(service);
                        }
                    }
                }
                visit.plannedServices = services;
            } catch (Exception e) {
                e.printStackTrace();
            }

            String performedservices = getString(cursor, PERFORMED_SERVICES);
            try {
                ArrayList<Service> services = new ArrayList<Service>();
                String[] splitterOnTheList = performedservices.split("@@");
                for (int i = 0; i < splitterOnTheList.length; i++) {
                    if (splitterOnTheList[i].length() > 0) {
                        String[] spiltteroneachservice = splitterOnTheList[i].split("##");
                        if (spiltteroneachservice.length > 0) {
                            Service service = new Service();
                            service.id = (spiltteroneachservice[0]);
                            if (spiltteroneachservice.length >= 2)
                                service.name = (spiltteroneachservice[1]);
                            if (spiltteroneachservice.length >= 3)
                                service.type = (spiltteroneachservice[2]);
                            if (spiltteroneachservice.length >= 4) {
                                service.serviceType = (Boolean.parseBoolean(spiltteroneachservice[3]));
                            }

                            if (spiltteroneachservice.length >= 5)
                                service.subCategory = (spiltteroneachservice[4]);

                            services.add(service);
                        }
                    }
                }
                visit.performedServices = services;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return visit;
    }

    public Visit getVisitFromCursor(Cursor cursor) {
        Visit v = readVisit(cursor);
        PersonInfoStore personInfoStore = new PersonInfoStore(context);
        // Only a stored person id of 0 skips the lookup. A visit written without a consumer stores
        // -1, which still looks up by ssn "0" and server id "-1". PERSON_ID must hold integer
        // text.
        int personId = Integer.parseInt(getString(cursor, PERSON_ID));
        if (personId != 0) {
            String ssn = getString(cursor, PERSON_SSN);
            Cursor personCursor = personInfoStore.findBySsnOrServerId(ssn, "" + personId);
            if (personCursor.moveToFirst()) {
                v.consumer = PersonInfoStore.consumerFromCursor(personCursor);
            } else {
                MessageLog.log("getVisitFromCursor: Couldn't retrieve user");
            }
            personCursor.close();
        }
        return v;
    }

    private static boolean getBoolean(Cursor cursor, VisitInfoTable column) {
        // Only the integer 1 reads as true. Both the "1"/"0" text written on insert and the 1/0
        // integers written on update read back correctly.
        return (cursor.getInt(cursor.getColumnIndexOrThrow(column.getCOLUMN_NAME())) == 1);
    }

    public static String getString(Cursor cursor, VisitInfoTable column) {
        return cursor.getString(cursor.getColumnIndexOrThrow(column.getCOLUMN_NAME()));

    }

    private static Date getDate(Cursor cursor, VisitInfoTable column) {
        // Dates are stored as millisecond text, with "0" meaning no date. "0" reads back as null,
        // so a Date at exactly the epoch also comes back null. A null or non-numeric value throws
        // NumberFormatException.
        Long time = Long.parseLong(getString(cursor, column));
        if(time.longValue()==0){
        	return null;
        }else{
            return new Date(time);
        }
    }

    public boolean hasOngoingVisit() {
        boolean ongoingVisit = false;
        SQLiteDatabase db = getDatabase();
        try {
            final String where = OWNER.getCOLUMN_NAME() + " = ? AND " + STATUS.getCOLUMN_NAME() + " = ? ";
            final String[] whereArgs = new String[]{ownerName, "1"};
            final String limit = "1";
            final String groupBy = null;
            final String having = null;
            Cursor cursor = db.query(TABLE_NAME, null, where, whereArgs, groupBy, having, null, limit);
            // At most one row of this owner with status "1" is fetched. The database is closed
            // afterwards, even when the query throws.
            if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                ongoingVisit = true;
            }
            if (cursor != null) {
                cursor.close();
            }
        } finally {
            db.close();
        }
        return ongoingVisit;
    }
}
