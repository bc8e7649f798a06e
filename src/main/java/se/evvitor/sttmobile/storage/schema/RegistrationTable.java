/*
 * Defines the REGISTRATION_INFO columns, each a stored name with its SQLite type, and builds
 * COLUMNS and COLUMNS_TYPE from them by ordinal in the two static blocks.
 */
package se.evvitor.sttmobile.storage.schema;

public enum RegistrationTable {

	ID("_id", "integer primary key autoincrement"), 
	/**
	 * PERSONAL_SERVER_ID maps to the column server_id, while VISIT_SERVER_ID maps to
	 * visit_server_id.
	 */
	PERSONAL_SERVER_ID("server_id", "integer"), 
	NAME("name", "text"), 
	START_TIME("start_time", "integer"), 
	END_TIME("end_time", "integer"), 
	/**
	 * eventtype and teamid are text, while start_time and end_time above are integer columns.
	 */
	EVENT_TYPE("eventtype", "text"), 
	TEAMID("teamid","text"),
	VISIT_SERVER_ID("visit_server_id", "integer"),
	VISIT_INSTANCE_ID("visit_instance_id", "integer"),
	OWNER("owner", "text");

	public static String TABLE_NAME = "REGISTRATION_INFO";

	public String COLUMN_NAME;
	public String COLUMN_TYPE;

	public static String[] COLUMNS = new String[RegistrationTable
			.values().length];

	static {
		for (int i = 0; i < RegistrationTable.values().length; i++) {
			COLUMNS[i] = RegistrationTable.values()[i].getCOLUMN_NAME();
		}
	}

	public static String[] COLUMNS_TYPE = new String[RegistrationTable
			.values().length];

	static {
		for (int i = 0; i < RegistrationTable.values().length; i++) {
			COLUMNS_TYPE[i] = RegistrationTable.values()[i].getCOLUMN_TYPE();
		}
	}

	RegistrationTable(String cOLUMN_NAME, String cOLUMN_TYPE) {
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
