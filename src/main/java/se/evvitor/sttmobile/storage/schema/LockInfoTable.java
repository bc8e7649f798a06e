/*
 * Describes the LOCK_INFO table column by column. The static blocks copy each constant's name and
 * type into COLUMNS and COLUMNS_TYPE at its ordinal, so both arrays have one entry per constant in
 * declaration order.
 */
package se.evvitor.sttmobile.storage.schema;

public enum LockInfoTable {
    ID("_id","integer primary key autoincrement"),
    /**
     * PERSON_ID stores an integer and SERVER_PERSON_ID stores text, under the camel-case names
     * personId and serverPersonId, unlike the snake-case columns below.
     */
    PERSON_ID("personId","integer"),
    SERVER_PERSON_ID("serverPersonId","text"),
    ADDRESS("address","text"),
    KEY("key","text"),
    DEVICE_NAME("device_name","text"),
    DEVICE_TYPE("device_type","integer"),
    LEGACY_DEVICE_TYPE("legacy_device_type","integer"),
    /**
     * The validity bounds are text columns, so SQL comparisons on them compare strings, not
     * numbers.
     */
    VALID_FROM("valid_from","text"),
    VALID_UNTIL("valid_until","text"),
    BATTERY_STATUS("battery_status","text"), 
    OWNER("owner","text"),
    INSTALLED_VERSION("installed_version","text"),
    RECOMMENDED_VERSION("recommended_version","text"),
    CHECKSUM_VERSION("checksum_version","integer"),
    /**
     * The stored column name is battery_levle exactly as written, so code must use COLUMN_NAME to
     * match it.
     */
    BATTERY_LEVEL("battery_levle", "integer"),
    BATTERY_HEALTH("battery_health", "integer"),
    DESCRIPTION("description", "text"),
    SERIAL_NUMBER("serialNumber", "text"),
    LOCK_HOLD_TIME("lock_hold_time", "integer"),
    INSTALLATION_TYPE("installation_type", "integer");


    public static String TABLE_NAME = "LOCK_INFO";

    public String COLUMN_NAME;
    public String COLUMN_TYPE;

    public static String[] COLUMNS = new String[LockInfoTable.values().length];
    static {
        for (int i = 0; i < LockInfoTable.values().length; i++) {
            COLUMNS[i] = LockInfoTable.values()[i].getCOLUMN_NAME();
        }
    }

    public static String[] COLUMNS_TYPE = new String[LockInfoTable.values().length];
    static {
        for (int i = 0; i < LockInfoTable.values().length; i++) {
            COLUMNS_TYPE[i] = LockInfoTable.values()[i].getCOLUMN_TYPE();
        }
    }

    LockInfoTable(String cOLUMN_NAME, String cOLUMN_TYPE) {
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
