/*
 * Lists the COMMON_VISIT_INFO columns, each constant pairing a stored name with SQLite type text,
 * and mirrors them by ordinal into COLUMNS and COLUMNS_TYPE.
 */
package se.evvitor.sttmobile.storage.schema;

public enum CommonVisitTable {

	ID("_id", "integer primary key autoincrement"), 
	SERVER_ID("server_id", "integer"), 
	NAME("name", "text"), 
	START_TIME("start_time", "integer"), 
	END_TIME("end_time", "integer"), 
	OPERATOR("operator", "text"), 
	STATUS("status", "integer"), 
	STARTED("started", "integer"), 
	OWNER("owner","text"),
	/**
	 * The column is performed_service in the singular, the same name VisitInfoTable uses; go
	 * through COLUMN_NAME, not the constant name.
	 */
	PERFORMED_SERVICES("performed_service", "text"),
	EXCEPTION_GUID("exception_guid", "text"),
	PATIENS("patiens", "text"),
	DESCRIPTION("description", "text");

	public static String TABLE_NAME = "COMMON_VISIT_INFO";

	public String COLUMN_NAME;
	public String COLUMN_TYPE;

	public static String[] COLUMNS = new String[CommonVisitTable.values().length];

	static {
		// The constants already exist here because an enum creates them before its static
		// initializers run; values() returns a new copy on every call.
		for (int i = 0; i < CommonVisitTable.values().length; i++) {
			COLUMNS[i] = CommonVisitTable.values()[i].getCOLUMN_NAME();
		}
	}

	public static String[] COLUMNS_TYPE = new String[CommonVisitTable
			.values().length];

	static {
		for (int i = 0; i < CommonVisitTable.values().length; i++) {
			COLUMNS_TYPE[i] = CommonVisitTable.values()[i].getCOLUMN_TYPE();
		}
	}

	CommonVisitTable(String cOLUMN_NAME, String cOLUMN_TYPE) {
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
