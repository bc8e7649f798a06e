/*
 * Combines several ListRequest entries into one RequestData/RequestList body, with one Request
 * element per entry in array order.
 */
package se.evvitor.sttmobile.dm80;

public class MultiListRequest extends Request
{
	ListRequest[] listRequests;
	
	public MultiListRequest(ListRequest[] listRequests)
	{
		this.listRequests = listRequests;
	}

	public String getData()
	{
		StringBuffer sb = new StringBuffer("<RequestData><RequestList>");
		for (int i = 0; i < listRequests.length; i++)
		{
			ListRequest request = listRequests[i];
			// Fields are read directly, not through getValue, so a null value that was never
			// normalized is written as "null".
			sb.append("<Request><Type>").append(request.type).append("</Type><Key>")
						.append(request.key).append("</Key><Value>").append(request.value).append("</Value></Request>");
		}    
		sb.append("</RequestList></RequestData>");   
		return sb.toString();
	}
}
