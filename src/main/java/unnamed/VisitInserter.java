/*
 * Writes one visit as a single row of the visit table, inside a transaction.
 */
package unnamed;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;
import android.util.Log;

import java.util.Arrays;
import java.util.List;

import se.evvitor.sttmobile.storage.schema.VisitInfoTable;
import se.evvitor.sttmobile.visit.Visit;

final class VisitInserter implements ServiceRegistry {
    
    private VisitInfoStorage helper;

    VisitInserter(VisitInfoStorage storage) {
        this.helper = storage;
    }

    @Override
    public final void insert(Visit visit) {
        SQLiteDatabase db = this.helper.getDatabase6();
        // All columns except the first one (the id)
        List columns = Arrays.asList(VisitInfoTable.COLUMNS).subList(1, VisitInfoTable.COLUMNS.length);
        // One placeholder for each column except the first, so a table with 5 columns gets four
        // question marks and the id column is not written.
        String[] placeholders = new String[columns.size()];
        for (int i = 0; i < placeholders.length; i++) {
            placeholders[i] = "?";
        }
        String insertStmt = "INSERT INTO " + VisitInfoTable.TABLE_NAME + " (" 
                + TextUtils.join(",", columns)
                + ") values (" + TextUtils.join(",", placeholders) + ")";
        SQLiteStatement stmt = db.compileStatement(insertStmt);
        db.beginTransaction();
        Log.i(VisitInfoStorage.TAG, "Started transaction");

        try {
            helper.writeVisit(visit, stmt);
            // Reached only if writeVisit returns normally; otherwise endTransaction rolls the row
            // back.
            db.setTransactionSuccessful();

        } finally {
            // The finally block closes the statement and the database whether or not the write
            // succeeded, so the database handle cannot be used again after insert.
            db.endTransaction();
            stmt.close();
            db.close();
            Log.i(VisitInfoStorage.TAG, "Ended transaction");
        }

    }
}
