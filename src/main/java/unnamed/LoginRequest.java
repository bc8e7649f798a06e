/*
 * Builds the XML body of the login request from the credentials, the current UserSession and a
 * PhoneSettings snapshot. Credentials are HTML-escaped. Device fields are added only when
 * non-empty, and the DeviceSettings group only when a server address is set. setTimeouts replaces
 * the sender's timeout policy with a LoginTimeoutPolicy that holds the given values.
 */
package unnamed;

import android.text.TextUtils;

/**
 * extends: RequestMessage.java
 * 
 * Login request sent to the server
 * 
 */
public class LoginRequest extends RequestMessage
{
	private String username;
	private String password;
	private String meNumber;
	private String pwd2;
	private PhoneSettings deviceInfo;
	
	public LoginRequest(String username, final String password, String meNumber, String pwd2, PhoneSettings deviceInfo) 
	{
		this.username = username;
		this.password = password;
		this.meNumber = meNumber;
		this.pwd2 = pwd2;
		this.deviceInfo = deviceInfo;
	}
	
	/**
	 * Returns the data of the request as XML
	 */
	@Override
	public final String getDataXml()
	{
		StringBuilder request = new StringBuilder();
		
		request.append("<MELoginRequest>");
		request.append("<Username>");
		// String.valueOf turns a null credential into the text "null" instead of throwing.
		// htmlEncode escapes characters such as < and &, so a credential cannot break the
		// surrounding XML.
		request.append(TextUtils.htmlEncode(String.valueOf(this.username)));
		
		request.append("</Username>");
		request.append("<Password>");
		request.append(TextUtils.htmlEncode(String.valueOf(this.password)));
		
		request.append("</Password>");
		request.append("<Pwd2>");
		request.append(TextUtils.htmlEncode(String.valueOf(this.pwd2)));
		
		request.append("</Pwd2>");
		request.append("<MENumber>");
		request.append(TextUtils.htmlEncode(String.valueOf(this.meNumber)));
		
		request.append("</MENumber>");
		
		// UserSession is read as a singleton; its instance must exist before the XML is built.
		UserSession us = UserSession.getInstance();
		
		request.append("<ApplicationVersion>");
		
		// The ApplicationVersion element is filled from the session's userName field and appended
		// without escaping.
		request.append(us.userName);
		
		request.append("</ApplicationVersion>");
		request.append("<ProtocolVersion>");
		
		// The protocol version is a fixed literal rather than a setting.
		request.append(2);
		
		request.append("</ProtocolVersion>");
		
		
		// deviceInfo must be non-null. TextUtils.isEmpty treats both null and "" as empty, so such
		// fields are skipped. Device values are appended unescaped.
		if (!TextUtils.isEmpty(deviceInfo.osVersion))
		{
			request.append("<OSVersion>");
			request.append(deviceInfo.osVersion);
			request.append("</OSVersion>");
		}
		
		if (!TextUtils.isEmpty(deviceInfo.imei))
		{
			request.append("<IMEI>");
			request.append(deviceInfo.imei);
			request.append("</IMEI>");
		}
		
		if (!TextUtils.isEmpty(deviceInfo.imsi))
		{
			request.append("<IMSI>");
			request.append(deviceInfo.imsi);
			request.append("</IMSI>");
		}
		
		if (!TextUtils.isEmpty(deviceInfo.phoneModel))
		{
			request.append("<PhoneModel>");
			request.append(deviceInfo.phoneModel);
			request.append("</PhoneModel>");
		}
		
		if (!TextUtils.isEmpty(deviceInfo.manufacturer))
		{
			request.append("<Manufacturer>");
			request.append(deviceInfo.manufacturer);
			request.append("</Manufacturer>");
		}
		
		if (!TextUtils.isEmpty(deviceInfo.simCardOperator))
		{
			request.append("<SIMCardOperator>");
			request.append(deviceInfo.simCardOperator);
			request.append("</SIMCardOperator>");
		}

		// The whole group depends on serverAddress alone. For example, an empty serverAddress
		// drops the secondary address and phone name even when they are set.
		if (!TextUtils.isEmpty(deviceInfo.serverAddress))
		{
			request.append("<DeviceSettings>");
			
			
			if (!TextUtils.isEmpty(deviceInfo.serverAddress))
			{
				request.append("<ServerAddress>");
				request.append(deviceInfo.serverAddress);
				request.append("</ServerAddress>");
			}
			
			if (!TextUtils.isEmpty(deviceInfo.secondaryServerAddress))
			{
				request.append("<SecondaryServerAddress>");
				request.append(deviceInfo.secondaryServerAddress);
				request.append("</SecondaryServerAddress>");
			}
			
			if (!TextUtils.isEmpty(deviceInfo.phoneName))
			{
				request.append("<PhoneName>");
				request.append(deviceInfo.phoneName);	
				request.append("</PhoneName>");
			}
			
			
			request.append("</DeviceSettings>");
		}
		
		request.append("</MELoginRequest>");
		
		return request.toString();
	}
	
	/**
	 * method to set custom timeout policies on a login request
	 * @param disconnectTimeout - disconnect timeout
	 * @param responseTimeout - response timeout
	 * @param retryCount - retry count
	 */
	public final void setTimeouts(int disconnectTimeout, int responseTimeout, int retryCount) {
		// The values reach LoginTimeoutPolicy in the order response timeout, retry count,
		// disconnect timeout, which differs from this method's own parameter order.
		this.getSender().timeoutPolicy = (new LoginTimeoutPolicy(this, responseTimeout, retryCount, disconnectTimeout));
	}
	
	// method to return the request name
	private static String getRequestName()
	{
		return "LoginRequest";
	}
	
}
