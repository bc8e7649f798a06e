package unnamed;

import se.evvitor.sttmobile.util.StringUtil;

/**
 * Sends an alarm handling status to the server
 *
 * extends: PostMessage.java
 *
 */
public class AlarmRejectRequest extends PostMessage {
	//instance variables
	private Alarm alarm;
	private String status;

	public AlarmRejectRequest(Alarm alarm, String status) {
		// constructor
		this.alarm = alarm;
		this.status = status;
	}

	@Override
	public final String getDataXml() {
		StringBuffer sb = new StringBuffer("<AlarmHandling>");
		StringUtil.appendTagToBuffer(sb, "AlarmCode", this.alarm.alarmCode);
		StringUtil.appendTagToBuffer(sb, "AlarmNr", this.alarm.alarmNr);
		StringUtil.appendTagToBuffer(sb, "Status", this.status);
		// append the sender data for when an alarm is not ongoing
		if (!(this.alarm.isOngoing())) {
			StringUtil.appendTagToBuffer(sb, "SenderID", this.alarm.department);
			StringUtil.appendTagToBuffer(sb, "SenderIP", this.alarm.endReason);
			StringUtil.appendTagToBuffer(sb, "SenderPort", this.alarm.vehicle);
		}
		sb.append("</AlarmHandling>");
		return sb.toString();

	}

	@Override
	public String toString() {
		// This shows the alarm's own status, not the status passed to the constructor.
		return "AlarmHandlingPost-" + this.alarm.status;
	}

	@Override
	public final String computeKey() {
		// The key is the whole data XML, so two requests share a key only when every element
		// matches.
		return getDataXml();
	}

}
