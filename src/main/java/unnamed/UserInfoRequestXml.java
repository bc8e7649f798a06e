/*
 * Wraps one MENumber value, passed in as menuNumber, in a <RequestUserInformation> element by
 * filling the template's single $MENumber placeholder.
 */
package unnamed;

import se.evvitor.sttmobile.util.StringUtil;

public final class UserInfoRequestXml extends RequestMessage
{
    private static final String template = "<RequestUserInformation><MENumber>$MENumber</MENumber></RequestUserInformation>";
    private String menuNumber;

    public UserInfoRequestXml(String menuNumber)
    {
        super();
        this.menuNumber = menuNumber;
    }

    @Override
    public final String getDataXml()
    {
        return StringUtil.replace(template, "$MENumber", menuNumber);
    }    
}
