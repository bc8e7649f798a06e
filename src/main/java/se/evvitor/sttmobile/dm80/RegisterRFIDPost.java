/*
 * Posts the link between an RFID tag, a person GUID and a personnel GUID as a RegisterRFID
 * element. The constructor sets a timeout of 10000. toString returns a fixed label, and
 * getDataToCompare returns the full body.
 */
package se.evvitor.sttmobile.dm80;

import se.evvitor.sttmobile.util.StringUtil;

public class RegisterRFIDPost extends Post
{
	String mRfidTag;
	String mPersonGUID;
	String mPersonnelGUID;
	public RegisterRFIDPost(String rfidTag, String personGUID, String personnelGUID)
	{
		setTimeout(10000);
		mRfidTag = rfidTag;
		mPersonGUID = personGUID;
		mPersonnelGUID = personnelGUID;
		
	}
	
	public String getData()
	{
		StringBuffer buf= new StringBuffer("<RegisterRFID>");

		StringUtil.appendTagToBuffer(buf,"TagID",mRfidTag);
		StringUtil.appendTagToBuffer(buf,"PersonGUID",mPersonGUID);
		StringUtil.appendTagToBuffer(buf,"PersonnelGUID",mPersonnelGUID);
		buf.append("</RegisterRFID>");
		
		return buf.toString();
	}
	public String toString()
	{
		return "RegisterRFID";
	}
	public String getDataToCompare() {
		return getData();
	}
}
