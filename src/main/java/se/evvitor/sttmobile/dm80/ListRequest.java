/*
 * Fills a one-entry RequestData XML template with type, key and value through StringUtil.replace.
 */
package se.evvitor.sttmobile.dm80;

import se.evvitor.sttmobile.util.StringUtil;

public class ListRequest extends Request {
	private static final String TEMPLATE = "<RequestData><RequestList><Request><Type>$Type</Type><Key>$Key</Key><Value>$Value</Value></Request></RequestList></RequestData>";

	String type;

	String key;

	String value;

	public ListRequest(String type, String key, String value) {
		this.type = type;
		this.key = key;
		this.value = value;
	}

	public String getData() {
		String msg = TEMPLATE;
		msg = StringUtil.replace(msg, "$Type", type);
		msg = StringUtil.replace(msg, "$Key", key);
		msg = StringUtil.replace(msg, "$Value", value);
		return msg;
	}
	public String getValue()
	{
		// A null value is replaced by "" and stored back, so later getData calls and direct field
		// reads also see the empty string.
		if(value==null){value="";}
		return value;
	}

}
