package se.evvitor.sttmobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import se.evvitor.sttmobile.storage.schema.PersonInfoTable;

/** The consumer search of the search dialog, over the consumers the login's sync stored. */
@RunWith(RobolectricTestRunner.class)
public class PersonInfoContentProviderTest extends WithSampleServers {
    private static final String BASE = "content://se.evvitor.sttmobile.PersonInfoContentProvider/";

    @Test
    public void suggestionsRowIdAndRfidFindTheStoredConsumer() throws Exception {
        servers.login();
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

        Cursor suggestions = resolver.query(Uri.parse(BASE + "search_suggest_query"), null, " ?", new String[] {"Cec"}, null);
        assertEquals(1, suggestions.getCount());
        suggestions.moveToFirst();
        assertEquals("Cecilia Dahl", suggestions.getString(suggestions.getColumnIndex("suggest_text_1")));
        String rowId = suggestions.getString(suggestions.getColumnIndex("suggest_intent_data_id"));

        assertEquals("Cecilia", firstName(resolver.query(Uri.parse(BASE + "rowid/" + rowId), null, null, null, null)));
        assertEquals("Cecilia", firstName(resolver.query(Uri.parse(BASE + "rfid/00a096000002"), null, null, null, null)));

        Cursor none = resolver.query(Uri.parse(BASE + "search_suggest_query"), null, " ?", new String[] {"Xyz"}, null);
        assertEquals(1, none.getCount());
        none.moveToFirst();
        assertEquals(-1, none.getInt(none.getColumnIndex("_id")));
        assertTrue(resolver.query(Uri.parse(BASE + "rfid/ffff"), null, null, null, null).getCount() == 0);
    }

    private static String firstName(Cursor cursor) {
        assertEquals(1, cursor.getCount());
        cursor.moveToFirst();
        return cursor.getString(cursor.getColumnIndex(PersonInfoTable.FIRST_NAME.getCOLUMN_NAME()));
    }
}
