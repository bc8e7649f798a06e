package unnamed;

import android.text.TextUtils;
import se.evvitor.sttmobile.util.StringUtil;

/**
 * A single request item of a RequestData message.
 */
public class FirmwareRequestItem extends RequestMessage
{
	// static string to hold xml template data
	private static final String REQUEST_DATA_TEMPLATE = "<RequestData><RequestList><Request><Type>$Type</Type><Key>$Key</Key><Value>$Value</Value></Request></RequestList></RequestData>";
	/**
	 * FirmwareRequest builds its XML from these three fields directly, so param is never part of
	 * that message.
	 */
	String type;
	String key;
	String value;
	// optional request parameter
	private String param;

	public FirmwareRequestItem(String type, String key, String value)
	{
		// constructor for firmwareRequestItems
		this.type = type;
		this.key = key;
		this.value = value;
	}

	/* Constructor based on four parameters */
	public FirmwareRequestItem(String type, String key, String value,
			String param)
	{
		this.type = type;
		this.key = key;
		this.value = value;
		this.param = param;
	}

	/* Public method which returns the request as xml */
	@Override
	public final String getDataXml()
	{
		String requestData = REQUEST_DATA_TEMPLATE; 
		// replace the parameters with the specified data
		requestData = StringUtil.replace(requestData, "$Type", this.type);
		requestData = StringUtil.replace(requestData, "$Key", this.key);
		requestData = StringUtil.replace(requestData, "$Value", this.value);
		// insert the optional parameter before </Request>
		if (!TextUtils.isEmpty(this.param))
		{
			StringBuilder paramXml = new StringBuilder();
			paramXml.append("<Param>").append(this.param).append("</Param>");
			StringBuilder sb = new StringBuilder(requestData);
			sb.insert(requestData.indexOf("</Request>"), paramXml);
			requestData = sb.toString();
		}
		return requestData;
	}

	/* returns the value, replacing a null value with an empty string */
	public final String getValue()
	{
		// The field itself is set to an empty string, so later reads of value also see empty
		// rather than null.
		if (value == null)
		{
			value = "";
		}
		return value;
	}

}
