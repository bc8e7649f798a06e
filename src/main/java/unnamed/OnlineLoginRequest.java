/*
 * A login request that writes the device code, ME number, application version and application mode
 * into an MEOnlineLoginRequest element. The field values are inserted without escaping.
 */
package unnamed;

public class OnlineLoginRequest extends RequestMessage {
    private String deviceCode;
    private String meNumber;
    private String applicationMode;

    public OnlineLoginRequest(String deviceCode, String meNumber, String applicationMode) {
        this.deviceCode = deviceCode;
        this.meNumber = meNumber;
        this.applicationMode = applicationMode;
    }

    public final String getDataXml() {
        StringBuilder sb = new StringBuilder();
        sb.append("<MEOnlineLoginRequest>");
        sb.append("<DM80>");
        sb.append(this.deviceCode);
        sb.append("</DM80><MENumber>");
        sb.append(this.meNumber);
        sb.append("</MENumber>");
        // The session singleton is read each time the XML is built, not at construction, so the
        // value reflects the session when toXml runs.
        UserSession sess = UserSession.getInstance();
        sb.append("<ApplicationVersion>").append(sess.userName).append("</ApplicationVersion>");
        sb.append("<ApplicationMode>").append(this.applicationMode).append("</ApplicationMode>");
        sb.append("</MEOnlineLoginRequest>");
        return sb.toString();
    }
}
