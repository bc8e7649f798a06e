/*
 * Builds the MEOnlineLoginRequest XML from the DM80 value, the phone number, the application
 * version held by LoggedInUser and the application mode, in that fixed order. Unlike LoginRequest,
 * it escapes nothing and adds no phone settings.
 */
package se.evvitor.sttmobile.dm80;

import se.evvitor.sttmobile.storage.LoggedInUser;

public class OnlineLoginRequest extends Request
{
	String DM80;
	String phoneNumber;
	String applicationMode;
	
	public OnlineLoginRequest(String DM80,String phoneNumber,String applicationMode)
	{
		this.DM80 = DM80;
		this.phoneNumber = phoneNumber;
		this.applicationMode = applicationMode;
	}
	
	public String getData()
	{
		StringBuffer sb = new StringBuffer();
		sb.append("<MEOnlineLoginRequest>");
		sb.append("<DM80>");
		sb.append(DM80);
		sb.append("</DM80><MENumber>");
		sb.append(phoneNumber);
		sb.append("</MENumber>");

        // The version is read on every getData call, so a body built later reflects the current
        // LoggedInUser value.
        LoggedInUser liu = LoggedInUser.getInstance();
        sb.append("<ApplicationVersion>")
            .append(liu.applicationVersion)
            .append("</ApplicationVersion>");

		sb.append("<ApplicationMode>");
		sb.append(applicationMode);
		sb.append("</ApplicationMode>");
		sb.append("</MEOnlineLoginRequest>");
		return sb.toString();
	}
}
