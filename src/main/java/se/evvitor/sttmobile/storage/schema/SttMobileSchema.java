package se.evvitor.sttmobile.storage.schema;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The SQL that creates and drops the tables of the local database, keyed by table name and built
 * from the column lists of the table enums.
 */
public final class SttMobileSchema {

	private SttMobileSchema() {
	}

	public static Map<String, String> getTableCreationList() {
		Map<String, String> tables = new LinkedHashMap<String, String>();
		tables.put(AlarmInfoTable.TABLE_NAME, createTable(AlarmInfoTable.TABLE_NAME, AlarmInfoTable.COLUMNS, AlarmInfoTable.COLUMNS_TYPE));
		tables.put(CommonVisitTable.TABLE_NAME, createTable(CommonVisitTable.TABLE_NAME, CommonVisitTable.COLUMNS, CommonVisitTable.COLUMNS_TYPE));
		tables.put(LockInfoTable.TABLE_NAME, createTable(LockInfoTable.TABLE_NAME, LockInfoTable.COLUMNS, LockInfoTable.COLUMNS_TYPE));
		tables.put(NoteInfoTable.TABLE_NAME, createTable(NoteInfoTable.TABLE_NAME, NoteInfoTable.COLUMNS, NoteInfoTable.COLUMNS_TYPE));
		tables.put(PersonInfoTable.TABLE_NAME, createTable(PersonInfoTable.TABLE_NAME, PersonInfoTable.COLUMNS, PersonInfoTable.COLUMNS_TYPE));
		tables.put(RegistrationTable.TABLE_NAME, createTable(RegistrationTable.TABLE_NAME, RegistrationTable.COLUMNS, RegistrationTable.COLUMNS_TYPE));
		tables.put(ServiceInfoTable.TABLE_NAME, createTable(ServiceInfoTable.TABLE_NAME, ServiceInfoTable.COLUMNS, ServiceInfoTable.COLUMNS_TYPE));
		tables.put(VisitInfoTable.TABLE_NAME, createTable(VisitInfoTable.TABLE_NAME, VisitInfoTable.COLUMNS, VisitInfoTable.COLUMNS_TYPE));
		return tables;
	}

	public static Map<String, String> getDropList() {
		Map<String, String> drops = new LinkedHashMap<String, String>();
		for (String table : getTableCreationList().keySet()) {
			drops.put(table, "DROP TABLE IF EXISTS " + table);
		}
		return drops;
	}

	private static String createTable(String table, String[] columns, String[] types) {
		StringBuilder sql = new StringBuilder("CREATE TABLE ").append(table).append(" (");
		for (int i = 0; i < columns.length; i++) {
			if (i > 0) {
				sql.append(", ");
			}
			sql.append(columns[i]).append(' ').append(types[i]);
		}
		return sql.append(')').toString();
	}
}
