/*
 * Requests customer notes for one person: a single list request of type CustomerNotes, keyed by
 * PersonID, with the server ID as its value.
 */
package se.evvitor.sttmobile.dm80;

public class NoteRequest extends Request
{
	 private String mServerID;
	 
	 public NoteRequest (String serverID)
	    {
		 mServerID = serverID;
	    }
	 
	 public String getData() 
	 {
	        StringBuffer sb = new StringBuffer();
	        sb.append("<RequestData><RequestList><Request><Type>CustomerNotes</Type><Key>PersonID</Key><Value>");
	        sb.append(mServerID);
	        sb.append("</Value></Request></RequestList></RequestData>");
	        return sb.toString();
	    }
}
