/*
 * Defines the VISIT_INFO columns: visit fields, then a block of person fields whose stored names,
 * from alarmCode to rfid, repeat those in PersonInfoTable. As in the other schema enums, the
 * static blocks fill COLUMNS and COLUMNS_TYPE by ordinal, so the two arrays stay aligned.
 */
package se.evvitor.sttmobile.storage.schema;

public enum VisitInfoTable {

	ID("_id", "integer primary key autoincrement"), 
	SERVER_ID("server_id", "integer"),
	PERSON_ID("person_id", "integer"), 
	/**
	 * person_ssn is declared integer here, but the column of the same name in AlarmInfoTable is
	 * text.
	 */
	PERSON_SSN("person_ssn","integer"), 
	NAME("name", "text"), 
	DESCRIPTION("description", "text"), 
	START_TIME("start_time", "integer"), 
	END_TIME("end_time", "integer"), 
	EXPECTED_DURATION("expected_duration", "integer"), 
	OPERATOR("operator", "text"), 
	PLANNED_SERVICES("planned_services", "text"), 
	STATUS("status", "integer"),
	NEXT_VISIT_DESCRIPTION("next_visit_description", "text"),
	NEXT_VISIT_ID("next_visit_id", "integer"),
	STARTED("started", "integer"),
	OWNER("owner", "text"),
    DOUBLE_VISIT_NAME("double_visit_name", "text"),
    DOUBLE_VISIT_PHONE("double_visit_phone","text"),
	PERFORMED_SERVICES("performed_service", "text"),
	EXCEPTION_GUID("exception_guid", "text"),
	/**
	 * VISIT_LOCK is stored as islocked and MAIN_LOCK below as lockicon, so lookups must use
	 * COLUMN_NAME.
	 */
	VISIT_LOCK("islocked","integer"),
	OLD_TIME("old_time","integer"),
	ALARM_CODE("alarmCode", "text"), 
	FIRST_NAME("firstName", "text"), 
	LAST_NAME("lastName", "text"), 
	ADDRESS("address", "text"), 
	ZIP_CODE("zipCode", "text"), 
	CITY("city", "text"), 
	DOOR_CODE("doorCode", "text"), 
	KEY_INFO("keyInfo", "text"),
	PHONE_NO("phoneNo", "text"),
	IMPORTANT_NOTES("importantNotes", "text"),
	ROUTE_DESC("routeDescription", "text"),
	RFID("rfid", "text"),
	TRAVELMODE("travelMode", "text"),
    MAIN_LOCK("lockicon","integer"),
    MAIN_LOCKVALUE("mainlockvalue","integer"),
    /**
     * SPECILA_NOTE is the constant name as written; its column is specialNotesVisit.
     */
    SPECILA_NOTE("specialNotesVisit","text"),
    INSTANCE_ID("instance_id", "integer"),
    PERSON_SERVER_ID("person_server_id", "integer"),
    IS_INFO("is_info", "integer");

	public static String TABLE_NAME = "VISIT_INFO";

	public String COLUMN_NAME;
	public String COLUMN_TYPE;

	public static String[] COLUMNS = new String[VisitInfoTable
			.values().length];

	static {
		for (int i = 0; i < VisitInfoTable.values().length; i++) {
			COLUMNS[i] = VisitInfoTable.values()[i].getCOLUMN_NAME();
		}
	}

	public static String[] COLUMNS_TYPE = new String[VisitInfoTable
			.values().length];

	static {
		for (int i = 0; i < VisitInfoTable.values().length; i++) {
			COLUMNS_TYPE[i] = VisitInfoTable.values()[i].getCOLUMN_TYPE();
		}
	}

	VisitInfoTable(String cOLUMN_NAME, String cOLUMN_TYPE) {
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
