package unnamed;

import se.evvitor.sttmobile.util.StringUtil;

/**
 * Posts that the personnel has read the message with the given GUID. Subclasses handle the
 * server's Ack or Nack.
 */
public abstract class AcknowledgeCallback extends PostMessage {
	private String messageGuid;
	private String personnelId;

	public AcknowledgeCallback(String messageGuid, String personnelId) {
		this.messageGuid = messageGuid;
		this.personnelId = personnelId;
	}

	@Override
	public final String getDataXml() {
		StringBuffer sb = new StringBuffer("<MessageRead>");
		StringUtil.appendTagToBuffer(sb, "GUID", this.messageGuid);
		StringUtil.appendTagToBuffer(sb, "PersonnelID", this.personnelId);
		sb.append("</MessageRead>");
		return sb.toString();
	}

	@Override
	public final String computeKey() {
		return getDataXml();
	}
}
