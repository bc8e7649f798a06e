/*
 * Read-only content provider over PersonInfoStore. Insert, update and delete all throw
 * UnsupportedOperationException, and getType returns the same single-item MIME type for every URI.
 * query chooses a lookup from the first path segment and uses the last path segment as the key.
 * Any other URI falls through to store.padLeft.
 */
package se.evvitor.sttmobile;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import java.util.List;

import se.evvitor.sttmobile.storage.schema.PersonInfoTable;

import unnamed.PersonInfoStore;

public class PersonInfoContentProvider extends ContentProvider
{

	private static final String MIME_TYPE = "vnd.android.cursor.item/se.evvitor.personinfo";

	private static String AUTHORITY = "se.evvitor.sttmobile.PersonInfoContentProvider";
	private static String rowIdSegment = "rowid";
	private static String rfidSegment = "rfid";
	private static Uri BASE_URI = Uri.parse("content://" + AUTHORITY);

	private static Uri ROWID_URI = Uri.parse(BASE_URI + "/" + rowIdSegment);
	/**
	 * Public so that clients can build RFID lookups by adding the tag as one more path segment.
	 */
	public static final Uri RFID_URI = Uri.parse(BASE_URI + "/" + rfidSegment);

	private PersonInfoStore store;

	private static String firstNameColumn = PersonInfoTable.FIRST_NAME.getCOLUMN_NAME();
	private static String lastNameColumn = PersonInfoTable.LAST_NAME.getCOLUMN_NAME();
	private static String cityColumn = PersonInfoTable.CITY.getCOLUMN_NAME();
	private static String addressColumn = PersonInfoTable.ADDRESS.getCOLUMN_NAME();

	@Override
	public int delete(Uri uri, String arg1, String[] arg2) {
		throw new UnsupportedOperationException();
	}

	@Override
	public String getType(Uri uri) {
		return MIME_TYPE;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		throw new UnsupportedOperationException();
	}

	@Override
	public boolean onCreate() {

		// The store is created here, so query depends on onCreate having run first.
		store = new PersonInfoStore(getContext());

		return false;
	}

	@Override
	public Cursor query(Uri uri, String[] columns, String selection, String[] selectionArgs, String sortOrder) {

		// For BASE_URI plus /rfid/ABC123 the segments are [rfid, ABC123], and findByRfid gets
		// ABC123. A URI that ends at /rfid passes "rfid" itself, because the last segment is then
		// the first one.
		List<String> segments = uri.getPathSegments();
		String lastUri;
		if (segments.size() > 0) {
			if (rowIdSegment.equals(segments.get(0))) {
				lastUri = uri.getLastPathSegment();
				return store.findById(lastUri);
			} else if (rfidSegment.equals(segments.get(0))) {
				lastUri = uri.getLastPathSegment();
				return store.findByRfid(lastUri);
			}
		}

		// Reached for the bare authority or an unknown first segment. The first selection argument
		// is used if present, otherwise null; any further arguments and the selection string are
		// ignored.
		return selectionArgs != null && selectionArgs.length > 0 ? store.padLeft(selectionArgs[0])
				: store.padLeft(null);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {

		throw new UnsupportedOperationException();
	}
}
