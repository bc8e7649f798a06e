package unnamed;

/**
 * MessageSource keeps at most one AuthRequest queued, whatever its auth type.
 */
public class AuthRequest extends RequestMessage
{
	private String AUTHType = "";
	
	public AuthRequest(String authType)
	{
		this.AUTHType = authType;
	}
	//declares method to return message as xml
	@Override
	public final String getDataXml()
	{
		return "<AuthRequiredRequest><AuthType>" + AUTHType + "</AuthType></AuthRequiredRequest>";
	}
	
	// private method to return the request name as a string
	private static String getRequestName()
	{
		return "AuthRequiredRequest";
	}
	
}
