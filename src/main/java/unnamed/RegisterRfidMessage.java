/*
 * Posts a RegisterRFID element with the tag id, person GUID and personnel GUID. Its key is the
 * data XML itself, so two messages with the same three values give equal keys.
 */
package unnamed;

import se.evvitor.sttmobile.util.StringUtil;

public class RegisterRfidMessage extends PostMessage {
    private String tagId;
    private String personGuid;
    private String personnelGuid;

    public RegisterRfidMessage(String tagId, String guidPersonID, String guidPersonnelID) {
        // Timeout is given in milliseconds, here 10 seconds.
        this.timeout = 10000L;
        this.tagId = tagId;
        this.personGuid = guidPersonID;
        this.personnelGuid = guidPersonnelID;
    }

    public final String getDataXml() {
        StringBuffer sb = new StringBuffer("<RegisterRFID>");
        StringUtil.appendTagToBuffer(sb, "TagID", this.tagId);
        StringUtil.appendTagToBuffer(sb, "PersonGUID", this.personGuid);
        StringUtil.appendTagToBuffer(sb, "PersonnelGUID", this.personnelGuid);
        sb.append("</RegisterRFID>");
        return sb.toString();
    }

    /**
     * The fixed name replaces the class-name default and shows in the client's queue log lines.
     */
    public String toString() {
        return "RegisterRFID";
    }

    public final String computeKey() {
        return this.getDataXml();
    }
}
