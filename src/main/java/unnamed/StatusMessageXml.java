/*
 * Turns a StatusMessage into a <StatusMessage> XML element holding the time, user, phone number,
 * the DM80 fields and the state of the mobile and Wi-Fi connections. getDataXml fills a fixed
 * template by replacing one $ placeholder after another, each step working on the result of the
 * step before.
 */
package unnamed;

import se.evvitor.sttmobile.data.StatusMessage;
import se.evvitor.sttmobile.util.StringUtil;
import se.evvitor.sttmobile.util.XmlWriter;

public final class StatusMessageXml extends RequestMessage
{
    private StatusMessage statusMessage;
    /**
     * No placeholder starts with another one. The second connected flag uses $DM802Connected
     * because a name beginning with $DM80_2 would be partly replaced by the earlier $DM80_2 step.
     */
    private static final String template = "<StatusMessage>"
        + "<DateTime>" + "$DateTime" + "</DateTime>"
        + "<User>" + "$User" + "</User>"
        + "<PhoneNumber>" + "$Number" + "</PhoneNumber>"
        + "<DM80_1>" + "$DM80_1" + "</DM80_1>"
        + "<DM80_2>" + "$DM80_2" + "</DM80_2>"
        + "<DM80_connected>" + "$DM80_connected" + "</DM80_connected>"
        + "<DM80_2_connected>" + "$DM802Connected" + "</DM80_2_connected>"
        + "<MobileConnection><Connected>"  + "$Connected" + "</Connected>" +
        "<Available>" + "$Available" + "</Available>" +
    "<Romaing>" + "$Romaing" + "</Romaing>" +
    "<DetailedState>" + "$DetailedState" + "</DetailedState>" +
    "<NetworkOperatorName>" + "$Name" + "</NetworkOperatorName>" +
    "<NetworkType>" + "$Type" + "</NetworkType>" +
    "<MccMnc>" + "$MccMnc" + "</MccMnc>" +
    "<SimMccMnc>" + "$SimMccMnc" + "</SimMccMnc></MobileConnection>" +"<WifiConnection>"  +
        "<WifiConnected>" + "$WifiConnected" + "</WifiConnected>" +
        "<WifiDetailedState>" + "$WifiDetailedState" + "</WifiDetailedState>" +
    "</WifiConnection>"+
        "</StatusMessage>";

    public StatusMessageXml(StatusMessage statusMessage)
    {
        super();
        this.statusMessage = statusMessage;
    }

    @Override
    public final String getDataXml()
    {
        // Text fields go through XmlWriter.escape, so characters such as < or & in a user name
        // stay text rather than becoming markup.
        String xml = StringUtil.replace(template, "$DateTime", XmlWriter.escape(statusMessage.time));
        xml = StringUtil.replace(xml, "$User", XmlWriter.escape(statusMessage.user));
        xml = StringUtil.replace(xml, "$Number", XmlWriter.escape(statusMessage.phoneNumber));
        xml = StringUtil.replace(xml, "$DM80_1", XmlWriter.escape(statusMessage.DM80_1));
        xml = StringUtil.replace(xml, "$DM80_2", XmlWriter.escape(statusMessage.DM80_2));
        // Flag values become strings by concatenation with "" and are inserted without escaping.
        xml = StringUtil.replace(xml, "$DM80_connected", statusMessage.DM80_connected + "");
        xml = StringUtil.replace(xml, "$DM802Connected", statusMessage.DM80_2_connected + "");

        // This group fills the <MobileConnection> element, and the last two steps fill
        // <WifiConnection>.
        xml = StringUtil.replace(xml, "$Connected", statusMessage.connected + "");
        xml = StringUtil.replace(xml, "$Available", statusMessage.isAvailable + "");
        xml = StringUtil.replace(xml, "$Romaing", statusMessage.isRomaing + "");
        xml = StringUtil.replace(xml, "$DetailedState", XmlWriter.escape(statusMessage.detailedState));
        xml = StringUtil.replace(xml, "$Name", XmlWriter.escape(statusMessage.networkoperatorname));
        xml = StringUtil.replace(xml, "$Type", XmlWriter.escape(statusMessage.networkType));
        xml = StringUtil.replace(xml, "$MccMnc", XmlWriter.escape(statusMessage.mccmnc));
        xml = StringUtil.replace(xml, "$SimMccMnc", XmlWriter.escape(statusMessage.simMccMnc));

        // $WifiConnected comes after $Connected but is not touched by it, because in the template
        // its $ sits before Wifi, not before Connected.
        xml = StringUtil.replace(xml, "$WifiConnected",statusMessage.wifiConnected+"");
        xml = StringUtil.replace(xml, "$WifiDetailedState",XmlWriter.escape(statusMessage.wifiConnectionDetailState));
        return xml;
    }
}
