/*
 * Builds a FirmwareUpgradeReport post by filling placeholders in a fixed XML template. The
 * template receives the personnel id, the result, the version, the colon-free device address and
 * one LogEntry element per lock log entry. Each log entry becomes its formatted time plus a text
 * chosen from its level and, for levels 7 and 8, its code.
 */
package unnamed;

import se.jalrizo.mobile.commonlock.FirmwareVersion;
import se.jalrizo.mobile.lock.Lock;
import se.evvitor.sttmobile.util.StringUtil;

public final class FirmwareUpgradeReport extends PostMessage {
	private boolean success;
	private FirmwareVersion version;
	private Lock lock;
	private LockLogEntry[] logEntries;
	private String personnelId;
	/**
	 * getDataXml replaces each $Name placeholder once, except $LogEntry, which is replaced
	 * repeatedly to grow the list.
	 */
	private static final String REPORT_TEMPLATE = "<FirmwareUpgradeReport><PersonnelID>$PersonnelId</PersonnelID><Result>$Result</Result><Version>$Version</Version><DeviceAddress>$DeviceAddress</DeviceAddress><Message>$Message</Message><LogEntries><LogEntry>$LogEntry</LogEntry></LogEntries></FirmwareUpgradeReport>";

	public FirmwareUpgradeReport(FirmwareVersion version, Lock lock, boolean success,
			LockLogEntry[] logEntries, String personnelId) {
		this.success = success;
		this.version = version;
		this.lock = lock;
		this.logEntries = logEntries;
		this.personnelId = personnelId;
	}

	private String resultText() {
		return this.success ? "SUCCESS" : "FAILURE";
	}

	@Override
	public final String getDataXml() {
		String code = REPORT_TEMPLATE;
		code = StringUtil.replace(code, "$PersonnelId", this.personnelId);
		code = StringUtil.replace(code, "$Result", this.resultText());
		code = StringUtil.replace(code, "$Version", this.version != null ? this.version.toString() : null);
		code = StringUtil.replace(code, "$DeviceAddress", lock.lockAddress != null ? lock.lockAddress.replaceAll("[:]", "") : null);
		code = StringUtil.replace(code, "$Message", "");
		new LogEventFormatter();

		// logEntries must not be null. Each pass fills the current $LogEntry and appends a new
		// element that holds the placeholder again. With two entries, the list ends as the two
		// filled elements plus one trailing <LogEntry>$LogEntry</LogEntry>.
		for(int index = 0; index < this.logEntries.length; ++index) {
			LockLogEntry entry = this.logEntries[index];
			String time = AppIcon.formatDateTimeKey(entry.timestamp);
			String text;
			switch(entry.level) {
				case 1:
					text = "Lock OK";
					break;
				case 2:
					text = "Unlock OK";
					break;
				case 3:
					text = "Battery status changed";
					break;
				case 4:
					text = "Failed login";
					break;
				case 5:
					text = "RTC not initialized";
					break;
				case 6:
					text = "Set Date/Time";
					break;
				case 7:
					// Levels 7 and 8 refine their text by entry.code: codes 1 and 2 name the
					// failing part or operation, and any other code gives the general text.
					if (entry.code == 1) {
						text = "RTC failed";
					} else if (entry.code == 2) {
						text = "CAP failed";
					} else {
						text = "HW failed";
					}
					break;
				case 8:
					if (entry.code == 1) {
						text = "Lock FAILED";
					} else if (entry.code == 2) {
						text = "Unlock FAILED";
					} else {
						text = "Operation failed";
					}
					break;
				default:
					text = "Unknown log event";
			}
			code = StringUtil.replace(code, "$LogEntry", time + ' ' + text + "</LogEntry><LogEntry>$LogEntry");
		}
		// Removes the trailing placeholder element; with no entries this leaves an empty
		// LogEntries element.
		code = StringUtil.replace(code, "<LogEntry>$LogEntry</LogEntry>", "");

		return code;
	}

	/**
	 * The key is the full report body, so identical reports give equal keys.
	 */
	@Override public final String computeKey() {
		return this.getDataXml();
	}
}
