/*
 * Defines the ALARM_INFO table as one constant per column, each holding the stored name and its
 * SQLite type text, in declaration order. The two static blocks copy these into parallel arrays,
 * so COLUMNS[i] and COLUMNS_TYPE[i] always describe the constant with ordinal i; for example,
 * index 0 gives "_id" and "integer primary key autoincrement".
 */
package se.evvitor.sttmobile.storage.schema;

public enum AlarmInfoTable {

	ID("_id", "integer primary key autoincrement"), 
	PERSON_ID("person_id", "integer"), 
	PERSON_SSN("person_ssn", "text"), 
	PERSONNEL("personnel", "text"), 
	DESCRIPTION("description", "text"), 
	/**
	 * The unique constraint makes SQLite reject a second row with the same alarm_nr, so inserting
	 * an already stored number fails unless the insert resolves conflicts.
	 */
	ALARM_NR("alarm_nr", "text unique"), 
	STATUS("status", "text"), 
	TIME_REGISTERED("time_registered", "integer"), 
	TIME_ANSWERED("time_answered", "integer"), 
	ALARM_CODE("alarm_code", "text"), 
	VOICE_ALARM("voice_alarm", "integer"), 
	TIME_CLOSED("time_closed", "integer"), 
	MESSAGE("message", "text"), 
	SENDER_ID("sender_id", "text"), 
	SENDER_PORT("sender_port", "text"), 
	SENDER_IP_ADDRESS("sender_ip_address", "text"), 
	TIME_VISIT_STARTED("time_visit_started", "integer"), 
	LATEST_ALARM_LIST("latest_alarm_list", "text"),
	NEXT_VISIT_LIST("next_visit_list", "text"),
	OWNER("owner", "text"),
    /**
     * The stored column is isMonitored, so queries must use COLUMN_NAME rather than the constant's
     * name.
     */
    MONITORED("isMonitored","integer"),
    OPERATOR("operator","text"),
    REASON_TEXT("reason_text","text"),
	DM80SOURCE("dm80_source","text");
    
	public static String TABLE_NAME = "ALARM_INFO";

	public String COLUMN_NAME;
	public String COLUMN_TYPE;

	public static String[] COLUMNS = new String[AlarmInfoTable.values().length];

	static {
		for (int i = 0; i < AlarmInfoTable.values().length; i++) {
			COLUMNS[i] = AlarmInfoTable.values()[i].getCOLUMN_NAME();
		}
	}

	public static String[] COLUMNS_TYPE = new String[AlarmInfoTable
			.values().length];

	static {
		for (int i = 0; i < AlarmInfoTable.values().length; i++) {
			COLUMNS_TYPE[i] = AlarmInfoTable.values()[i].getCOLUMN_TYPE();
		}
	}

	AlarmInfoTable(String cOLUMN_NAME, String cOLUMN_TYPE) {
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
