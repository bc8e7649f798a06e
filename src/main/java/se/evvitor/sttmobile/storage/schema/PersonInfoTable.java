/*
 * Lists the PERSON_INFO columns as pairs of stored name and SQLite type. The static blocks copy
 * them in declaration order into COLUMNS and COLUMNS_TYPE, keeping both arrays aligned with the
 * ordinals.
 */
package se.evvitor.sttmobile.storage.schema;

public enum PersonInfoTable {

	ID("_id", "integer primary key autoincrement"), 
	SERVER_ID("serverId", "text"), 
	ALARM_CODE("alarmCode", "text"), 
	FIRST_NAME("firstName", "text"), 
	LAST_NAME("lastName", "text"), 
	SSN("ssn", "text"), 
	ADDRESS("address", "text"), 
	ZIP_CODE("zipCode", "text"), 
	CITY("city", "text"), 
	DOOR_CODE("doorCode", "text"), 
	KEY_INFO("keyInfo", "text"),
	PHONE_NO("phoneNo", "text"),
	IMPORTANT_NOTES("importantNotes", "text"),
	ROUTE_DESC("routeDescription", "text"),
	RFID("rfid", "text"),
	/**
	 * The constant name is written RFIDSecond, but its stored column is rfidSecond.
	 */
	RFIDSecond("rfidSecond" , "text"),
    /**
     * Columns such as remove_protected, deletename, hasNotes and inactive are integers; SQLite has
     * no boolean type, so any flag meaning must be encoded as a number.
     */
    REMOVE_PROTECTED("remove_protected", "integer"),
	OWNER("owner","text"),
    DELETE_NAME("deletename","integer"),
    DELETE_DATE("deletedate","integer"),
    MAIN_LOCK("mainlock","integer"),
    LOCK_VALUE("lockvalue","integer"),
	RELATIVES_INFO("relatives","text"),
    HAS_NOTES("hasNotes", "integer"),
    HAS_RELAY("hasRelay", "integer"),
    SHOW_ALLSERVICES("showAllServices","integer"),
    /**
     * grantedServices is a single text column, so any list kept there must be encoded into one
     * string.
     */
    GRANTED_SERVICES("grantedServices","text"),
    INACTIVE("inactive", "integer");
    
	public static String TABLE_NAME = "PERSON_INFO";

	public String COLUMN_NAME;
	public String COLUMN_TYPE;

	public static String[] COLUMNS = new String[PersonInfoTable.values().length];
	static {
		for (int i = 0; i < PersonInfoTable.values().length; i++) {
			COLUMNS[i] = PersonInfoTable.values()[i].getCOLUMN_NAME();
		}
	}

	public static String[] COLUMNS_TYPE = new String[PersonInfoTable.values().length];
	static {
		for (int i = 0; i < PersonInfoTable.values().length; i++) {
			COLUMNS_TYPE[i] = PersonInfoTable.values()[i].getCOLUMN_TYPE();
		}
	}

	PersonInfoTable(String cOLUMN_NAME, String cOLUMN_TYPE) {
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
