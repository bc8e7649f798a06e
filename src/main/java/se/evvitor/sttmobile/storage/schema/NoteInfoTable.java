/*
 * Defines the NOTE_INFO columns, and the static blocks fill COLUMNS and COLUMNS_TYPE so that index
 * i holds the name and type of the constant with ordinal i; for example, index 6 is "storedate"
 * and "integer".
 */
package se.evvitor.sttmobile.storage.schema;

public enum NoteInfoTable {
	
	ID("_id", "integer primary key autoincrement"),
	SERVERID("serverID", "text"),
	NAME("name", "text"),
	/**
	 * time is text while storedate below is integer, so the two cannot be compared directly as
	 * numbers.
	 */
	TIME("time", "text"),
	DESCRIPTION("description", "text"),
	OWNER("owner", "text"),
	STORE_DATE("storedate", "integer");

	public static String TABLE_NAME = "NOTE_INFO";

	public String COLUMN_NAME;
	public String COLUMN_TYPE;

	public static String[] COLUMNS = new String[NoteInfoTable.values().length];
	static {
		for (int i = 0; i < NoteInfoTable.values().length; i++) {
			COLUMNS[i] = NoteInfoTable.values()[i].getCOLUMN_NAME();
		}
	}

	public static String[] COLUMNS_TYPE = new String[NoteInfoTable.values().length];
	static {
		for (int i = 0; i < NoteInfoTable.values().length; i++) {
			COLUMNS_TYPE[i] = NoteInfoTable.values()[i].getCOLUMN_TYPE();
		}
	}

	NoteInfoTable(String cOLUMN_NAME, String cOLUMN_TYPE) {
		COLUMN_NAME = cOLUMN_NAME;
		COLUMN_TYPE = cOLUMN_TYPE;
	}

	public final String getCOLUMN_TYPE() {
		return COLUMN_TYPE;
	}

	public final String getCOLUMN_NAME() {
		return COLUMN_NAME;
	}
}
