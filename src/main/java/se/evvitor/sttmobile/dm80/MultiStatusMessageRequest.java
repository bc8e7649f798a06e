/*
 * Concatenates each StatusMessageRequest's getData output, in array order, inside one
 * StatusMessageRequestList element; an empty array yields only the open and close tags.
 */
package se.evvitor.sttmobile.dm80;

public class MultiStatusMessageRequest extends Request
{
    StatusMessageRequest[] statusMessageRequest;
	
	public MultiStatusMessageRequest(StatusMessageRequest[] statusMessageRequest)
	{
		this.statusMessageRequest = statusMessageRequest;
	}

	public String getData()
	{
		StringBuffer sb = new StringBuffer("<StatusMessageRequestList>");
		for (int i = 0; i < statusMessageRequest.length; i++)
		{
			StatusMessageRequest request = statusMessageRequest[i];
			sb.append(request.getData());
		}    
		sb.append("</StatusMessageRequestList>");
		return sb.toString();
	}
}
