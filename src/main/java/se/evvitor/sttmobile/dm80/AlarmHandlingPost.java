/*
 * Builds an AlarmHandling XML body that reports a status for one alarm, using the alarm's code and
 * number. getDataToCompare returns that same full body, so two posts match only when every emitted
 * tag is equal.
 */
package se.evvitor.sttmobile.dm80;

import se.evvitor.sttmobile.alarm.Alarm;
import se.evvitor.sttmobile.util.StringUtil;

public class AlarmHandlingPost extends Post 
{
	Alarm ai;
	String status;
	
	public AlarmHandlingPost(Alarm ai, String status)
	{
		this.ai = ai;
		this.status = status;
	}
	public String getData(){
		StringBuffer buf= new StringBuffer("<AlarmHandling>");
		StringUtil.appendTagToBuffer(buf,"AlarmCode",ai.alarmCode);
		StringUtil.appendTagToBuffer(buf,"AlarmNr",ai.alarmNr);
		StringUtil.appendTagToBuffer(buf,"Status",status);
		
		// For DM80 alarms the three sender tags are left out entirely rather than written empty.
		if (!ai.isDm80Alarm())
		{
			StringUtil.appendTagToBuffer(buf,"SenderID",ai.senderId);
			StringUtil.appendTagToBuffer(buf,"SenderIP",ai.senderIpAddress);
			StringUtil.appendTagToBuffer(buf,"SenderPort",ai.senderPort);
		}
		buf.append("</AlarmHandling>");
		return buf.toString();			
	}
	public String toString()
	{
		return new StringBuffer().append("AlarmHandlingPost-").append(ai.status).toString();
	}
	public String getDataToCompare() {
		return getData();
	}
}
