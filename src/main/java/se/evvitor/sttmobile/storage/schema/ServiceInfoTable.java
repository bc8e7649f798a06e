/*
 * Lists the SERVICE_INFO columns and copies each constant's name and type into COLUMNS and
 * COLUMNS_TYPE at its ordinal.
 */
package se.evvitor.sttmobile.storage.schema;

public enum ServiceInfoTable {
    
    ID("_id","integer primary key autoincrement"),
    /**
     * TYPE is stored as serviceType, while SERVICETYPE below is stored as type; choose the
     * constant by its COLUMN_NAME, since the constant names suggest the opposite pairing.
     */
    TYPE("serviceType","text"),
    SERVICEID("serviceID","text"),
    NAME("name","text"),
    SERVICETYPE("type","text"),
    SUBCATEGORY("subcategory","text"),
    OWNER("owner","text");
    
	public static String TABLE_NAME = "SERVICE_INFO";

	public String COLUMN_NAME;
	public String COLUMN_TYPE;

	public static String[] COLUMNS = new String[ServiceInfoTable.values().length];
	static {
		for (int i = 0; i < ServiceInfoTable.values().length; i++) {
			COLUMNS[i] = ServiceInfoTable.values()[i].getCOLUMN_NAME();
		}
	}

	public static String[] COLUMNS_TYPE = new String[ServiceInfoTable
			.values().length];
	static {
		for (int i = 0; i < ServiceInfoTable.values().length; i++) {
			COLUMNS_TYPE[i] = ServiceInfoTable.values()[i].getCOLUMN_TYPE();
		}
	}

	ServiceInfoTable(String cOLUMN_NAME, String cOLUMN_TYPE) {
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
