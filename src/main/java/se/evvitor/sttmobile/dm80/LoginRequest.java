/*
 * Builds the MELoginRequest XML: username, both passwords and phone number are HTML-encoded, then
 * come the stored application version, a fixed protocol version of 2, and each phone setting that
 * is non-empty. Device settings are grouped under DeviceSettings only when a server address is
 * present. setDm80Settings, which is protected, passes keep-alive, request-timeout and retry
 * values to the sending client as a Dm80Settings.
 */
package se.evvitor.sttmobile.dm80;

import android.text.TextUtils;

import se.evvitor.sttmobile.Session;
import se.evvitor.sttmobile.storage.LoggedInUser;

public class LoginRequest extends Request
{
	String operator;
	String pwd;
	String phoneNumber;
	String pwd2;
    Session.PhoneSettings mPhoneSettings;
	
	public LoginRequest(String operator, String pwd, String phoneNumber,String pwd2, Session.PhoneSettings settings)
	{
		this.operator = operator;
		this.pwd = pwd;
		this.phoneNumber = phoneNumber;
		this.pwd2 = pwd2;
		this.mPhoneSettings = settings;
	}
	public String getData()
	{
		StringBuffer sb = new StringBuffer();
		sb.append("<MELoginRequest><Username>");
		// xmlEscape passes null through, and StringBuffer.append of a null String writes the text
		// "null".
		sb.append(xmlEscape(operator));
		sb.append("</Username><Password>");
		sb.append(xmlEscape(pwd));
		sb.append("</Password><Pwd2>");
		sb.append(xmlEscape(pwd2));
		sb.append("</Pwd2><MENumber>");
		sb.append(xmlEscape(phoneNumber));
		sb.append("</MENumber>");

        // applicationVersion is read from the LoggedInUser singleton at build time, so it must be
        // set before getData runs.
        LoggedInUser liu = LoggedInUser.getInstance();
        sb.append("<ApplicationVersion>")
            .append(liu.applicationVersion)
            .append("</ApplicationVersion>");

        sb.append("<ProtocolVersion>2</ProtocolVersion>");

        // TextUtils.isEmpty treats both null and "" as empty, so unset settings produce no tag at
        // all; these setting values are appended without encoding.
        if(!TextUtils.isEmpty(mPhoneSettings.OSVersion))
        {
            sb.append("<OSVersion>");
            sb.append(mPhoneSettings.OSVersion);
            sb.append("</OSVersion>");
        }
        if(!TextUtils.isEmpty(mPhoneSettings.IMEI))
        {
            sb.append("<IMEI>");
            sb.append(mPhoneSettings.IMEI);
            sb.append("</IMEI>");
        }
        if(!TextUtils.isEmpty(mPhoneSettings.IMSI))
        {
            sb.append("<IMSI>");
            sb.append(mPhoneSettings.IMSI);
            sb.append("</IMSI>");
        }
        if(!TextUtils.isEmpty(mPhoneSettings.PhoneModel))
        {
            sb.append("<PhoneModel>");
            sb.append(mPhoneSettings.PhoneModel);
            sb.append("</PhoneModel>");
        }

        if(!TextUtils.isEmpty(mPhoneSettings.Manufacturer))
        {
            sb.append("<Manufacturer>");
            sb.append(mPhoneSettings.Manufacturer);
            sb.append("</Manufacturer>");
        }

        if(!TextUtils.isEmpty(mPhoneSettings.SIMCardOperator))
        {
            sb.append("<SIMCardOperator>");
            sb.append(mPhoneSettings.SIMCardOperator);
            sb.append("</SIMCardOperator>");
        }

        // When ServerAddress is empty, the secondary address and phone name are not sent either,
        // even if they are set.
        if(!TextUtils.isEmpty(mPhoneSettings.ServerAddress))
        {
            sb.append("<DeviceSettings>");

            if (!TextUtils.isEmpty(mPhoneSettings.ServerAddress)) {
                sb.append("<ServerAddress>");
                sb.append(mPhoneSettings.ServerAddress);
                sb.append("</ServerAddress>");
            }
            if (!TextUtils.isEmpty(mPhoneSettings.SecondaryServerAddress)) {
                sb.append("<SecondaryServerAddress>");
                sb.append(mPhoneSettings.SecondaryServerAddress);
                sb.append("</SecondaryServerAddress>");
            }
            if (!TextUtils.isEmpty(mPhoneSettings.PhoneName)) {
                sb.append("<PhoneName>");
                sb.append(mPhoneSettings.PhoneName);
                sb.append("</PhoneName>");
            }

            sb.append("</DeviceSettings>");
        }
		sb.append("</MELoginRequest>");
		return sb.toString();
	}
	
	protected void setDm80Settings(final int keepAliveTimeout, final int requestTimeout, final int requestMaxRetryCount)
	{
		// Requires setSender to have been called first, or getSender returns null and this throws
		// a NullPointerException; the anonymous settings capture the int arguments and return them
		// widened to long.
		getSender().setSettings(new Dm80Settings(){
			@Override
			public long requestTimeout() 
			{
				return requestTimeout;
			}
			@Override
			public long maxRetryCount() 
			{
				return requestMaxRetryCount;
			}
			@Override
			public long keepAliveTimeout()
			{
				return keepAliveTimeout;
			}});
	}
	
	/**
	 * TextUtils.htmlEncode escapes characters such as & < > and quotes, e.g. "a<b" becomes
	 * "a&lt;b".
	 */
	private static String xmlEscape(String s)
	{
		return s == null ? null : TextUtils.htmlEncode(s);
	}
	
	public String getName() { return "LoginRequest"; }
}
