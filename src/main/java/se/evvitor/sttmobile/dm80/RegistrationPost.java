/*
 * Serializes a RegistrationMessage to Registration XML. Event type, personnel, team and start time
 * are always written; the stop time only when present, and an Activity payload only when there is
 * a visit id. The constructor sets a timeout of 5000.
 */
package se.evvitor.sttmobile.dm80;

import android.text.TextUtils;

import se.evvitor.sttmobile.data.RegistrationMessage;
import se.evvitor.sttmobile.util.CalendarUtil;

public class RegistrationPost extends Post 
{
	RegistrationMessage mRegMessage;
    
	public RegistrationPost(RegistrationMessage message)
	{
		mRegMessage = message;
        setTimeout(5000);
	}
	
	public String getData()
	{
        StringBuilder sb = new StringBuilder();

        sb.append("<Registration>");

        sb.append("<EventType>");
        sb.append(mRegMessage.eventType);
        sb.append("</EventType>");

        sb.append("<PersonnelID>");
        sb.append(mRegMessage.personellID);
        sb.append("</PersonnelID>");

        sb.append("<TeamID>");
        sb.append(mRegMessage.teamID);
        sb.append("</TeamID>");

        sb.append("<StartTime>");
        sb.append(CalendarUtil.getDateTimeString(mRegMessage.visitStartTime));
        sb.append("</StartTime>");

        // StopTime is omitted entirely when visitStopTime is null, rather than being written
        // empty.
        if(mRegMessage.visitStopTime!=null)
        {
            sb.append("<StopTime>");
            sb.append(CalendarUtil.getDateTimeString(mRegMessage.visitStopTime));
            sb.append("</StopTime>");
        }

        if (!TextUtils.isEmpty(mRegMessage.visitId))
        {
            // No payload without a visit id
            sb.append("<Payload>");
            sb.append("<Activity>");

            sb.append("<ActivityID>");
            sb.append(mRegMessage.visitId);
            sb.append("</ActivityID>");

            // InstanceID is nested inside Activity only when it is non-empty, so a payload may
            // carry only ActivityID.
            if(!TextUtils.isEmpty(mRegMessage.instanceId))
            {
                sb.append("<InstanceID>");
                sb.append(mRegMessage.instanceId);
                sb.append("</InstanceID>");
            }

            sb.append("</Activity>");
            sb.append("</Payload>");
        }

        sb.append("</Registration>");
		return sb.toString().trim();
	}

	/**
	 * Returns the registration's id instead of the XML body, so two posts for the same
	 * registration compare equal even when other fields or the timestamp differ.
	 */
	public String getDataToCompare() 
	{
		return ""+mRegMessage.id;
	}
	
}
