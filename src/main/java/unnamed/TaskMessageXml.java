/*
 * Builds the <TaskMessage> XML for an alarm task or a visit task, both as the payload from
 * getDataXml and as the text computeKey returns. Alarms fill alarmTemplate directly. Visits fill
 * visitTemplate's shared fields, expand the lock list and the task-level battery status, then
 * branch on status to set the registration type, the date and the status-specific children.
 * computeKey repeats these steps almost line for line, so a change in one method has to be
 * mirrored in the other to keep them alike.
 */
package unnamed;

import android.text.TextUtils;

import java.util.Vector;

import se.evvitor.sttmobile.data.AlarmTaskMessage;
import se.evvitor.sttmobile.data.LockInfo;
import se.evvitor.sttmobile.data.TaskMessage;
import se.evvitor.sttmobile.data.VisitTaskMessage;
import se.evvitor.sttmobile.util.StringUtil;

public class TaskMessageXml extends PostMessage
{
    /**
     * Read each time getDataXml or computeKey runs, so changes made to the message after
     * construction show up in the next output.
     */
    public TaskMessage taskMessage;

	/**
	 * Alarm messages always carry an empty <RegType> and an empty <DateTime>. Only the $
	 * placeholders are filled, and $DiffTime is filled only in getDataXml.
	 */
	private static final String alarmTemplate = "<TaskMessage>" + "<PersonKey>" + "<AlarmCode>" + "$AlarmCode"+ "</AlarmCode>" +  "</PersonKey>" +
		      "<AlarmNr>" + "$AlarmNr" + "</AlarmNr>" +
		      "<RegType></RegType>" +
					"<PersonnelID>" + "$PersonnelId" + "</PersonnelID>" +
					"<PersonnelName>" + "$UserName" + "</PersonnelName>" +
					"<AlarmReasonID>" + "$AlarmReasonID" + "</AlarmReasonID>" +
					"<DateTime>" + "</DateTime>" +
					"<DiffTime>" + "$DiffTime" + "</DiffTime>" +
	        "<PresenceVerificationMethod>" + "$PresenceVerificationMethod" + "</PresenceVerificationMethod>" +
					"</TaskMessage>";

	/**
	 * $CustomTag, between <PersonnelName> and <DateTime>, takes the status-specific content:
	 * services for a stop, the exception id for an exception, and nothing otherwise.
	 * $NewCustomTag, after <Locks>, takes the battery status element or nothing.
	 */
	private static final String visitTemplate = "<TaskMessage>" + "<PersonKey>" + "<SSN>" + "$SSN"+ "</SSN>" +  "</PersonKey>" +
			"<VisitID>" + "$VisitID" + "</VisitID>" +
			"<RegType>" + "$RegType" + "</RegType>" +
			"<PersonnelID>" + "$PersonnelId" + "</PersonnelID>" +
			"<PersonnelName>" + "$UserName" + "</PersonnelName>" +
			"$CustomTag" +
			"<DateTime>" + "$DateTime" + "</DateTime>" +
			"<DiffTime>" + "$DiffTime" + "</DiffTime>" +
	  "<PresenceVerificationMethod>" + "$PresenceVerificationMethod" + "</PresenceVerificationMethod>"+
			"<Locks>" + "$Locks" + "</Locks>" +
			"$NewCustomTag" +
			"<TeamID>" + "$TeamID" + "</TeamID>" +
			"</TaskMessage>";
	/**
	 * One copy per performed service, joined into $CustomTag for a stop registration.
	 */
	private static final String serviceTemplate = "<Service>" + "<DateTime>" + "$DateTime" + "</DateTime>" +
			                                       "<ServiceID>" + "$ServiceID" + "</ServiceID>" +
																					   "</Service>";
	/**
	 * Fills $CustomTag for an exception that has an exceptionGuid.
	 */
	private static final String exceptionTemplate = "<VisitExceptID>" + "$Guid" + "</VisitExceptID>";

    /**
     * One copy per LockInfo. The address loses its colons, so "AA:BB:CC" is written as "AABBCC".
     */
    private static final String lockTemplate = "<Lock>" + "<DeviceAddress>" + "$Address" + "</DeviceAddress>" +
      "<BatteryStatus>" + "$BatteryStatus" + "</BatteryStatus>" +
      "</Lock>";

	/**
	 * Fills $NewCustomTag when btDeviceBatteryStatus is not null.
	 */
	private static final String batteryTemplate = "<BatteryStatus>" + "$BatteryStatus" + "</BatteryStatus>";
    
    public TaskMessageXml(TaskMessage taskMessage)
    {
        super();
        this.taskMessage = taskMessage;
    }

    @Override
    public final String getDataXml()
    {
        // Stays null, and is returned as null, when taskMessage is neither an AlarmTaskMessage nor
        // a VisitTaskMessage.
        String xml = null;
        if(taskMessage instanceof AlarmTaskMessage) {
            AlarmTaskMessage alarmMessage = (AlarmTaskMessage)taskMessage;

            // Each alarm field goes into its placeholder in turn; the alarm branch adds nothing
            // that depends on status.
            xml = StringUtil.replace(alarmTemplate, "$AlarmCode", alarmMessage.alarmCode);
            xml = StringUtil.replace(xml, "$AlarmNr", alarmMessage.alarmNr);
            xml = StringUtil.replace(xml, "$PersonnelId", alarmMessage.personnelId);
            xml = StringUtil.replace(xml, "$UserName", alarmMessage.operator);
            xml = StringUtil.replace(xml, "$AlarmReasonID", alarmMessage.alarmReasonID);
            // getTimeSpentInQueue is read at call time, so two calls on the same message can give
            // different DiffTime values.
            xml = StringUtil.replace(xml, "$DiffTime", String.valueOf(alarmMessage.getTimeSpentInQueue()));
          xml = StringUtil.replace(xml, "$PresenceVerificationMethod", alarmMessage.presenceVerificationMethod);
        }
        else if(taskMessage instanceof VisitTaskMessage) {
            VisitTaskMessage visitMessage = (VisitTaskMessage)taskMessage;

            // The shared visit fields are filled first, so every status branch below starts from
            // the same text.
            xml = StringUtil.replace(visitTemplate, "$SSN", visitMessage.ssn);
            xml = StringUtil.replace(xml, "$PersonnelId", visitMessage.personnelId);
            xml = StringUtil.replace(xml, "$UserName", visitMessage.operator);
            xml = StringUtil.replace(xml, "$VisitID", visitMessage.getVisitId());
            xml = StringUtil.replace(xml, "$DiffTime", String.valueOf(visitMessage.getTimeSpentInQueue()));

            xml = StringUtil.replace(xml, "$PresenceVerificationMethod", visitMessage.presenceVerificationMethod);

	        xml = StringUtil.replace(xml, "$TeamID", visitMessage.teamID);

            // Holds the text with the shared fields filled; each following step replaces one more
            // placeholder in it.
            String subTemplate = xml;

            // A null or empty lock list gives an empty <Locks></Locks> pair. Otherwise each lock
            // adds one <Lock> element with its address and battery status.
            if(visitMessage.locks != null && visitMessage.locks.size() > 0)
            {
              StringBuilder sb = new StringBuilder("");
              for (LockInfo lock: (Vector<LockInfo>) visitMessage.locks) {
                sb.append(StringUtil.replace(
                  StringUtil.replace(lockTemplate, "$Address", lock.address.replaceAll("[:]","")),
                  "$BatteryStatus", lock.batteryStatus ));
              }

              xml = StringUtil.replace(subTemplate, "$Locks", sb.toString());
            }
            else
              xml = StringUtil.replace(subTemplate, "$Locks", "");

          subTemplate = xml;
          // A null battery status removes $NewCustomTag, so no task-level <BatteryStatus> appears;
          // per-lock battery values stay inside their <Lock> elements.
          if(visitMessage.btDeviceBatteryStatus != null)
          {
            xml = StringUtil.replace(subTemplate, "$NewCustomTag",
              StringUtil.replace(batteryTemplate, "$BatteryStatus", visitMessage.btDeviceBatteryStatus));
          }
          else
            xml = StringUtil.replace(subTemplate, "$NewCustomTag", "");

            // Status selects RegType: 1 gives 31, 2 gives 36, 3 gives 33 and 4 gives 99. Any other
            // status leaves $RegType, $CustomTag and $DateTime as literal text in the result.
            if (visitMessage.status == 1) //Start
            {
                xml = StringUtil.replace(xml, "$RegType", "31");
                xml = StringUtil.replace(xml, "$CustomTag", "");
                // A start without visitStartTime gets an empty <DateTime>.
                if (visitMessage.visitStartTime != null)
                {
                    String dateStr = AppIcon.formatDateTimeKey(visitMessage.visitStartTime); 
                    xml = StringUtil.replace(xml, "$DateTime", dateStr);
                }
                else
                    xml = StringUtil.replace(xml, "$DateTime", "");
            }
            else if (visitMessage.status == 2) //Stopp
            {
                xml = StringUtil.replace(xml, "$RegType", "36");

                StringBuilder sb = new StringBuilder();
                // With no performed services the loop adds nothing, and $CustomTag becomes empty.
                for (int i = 0; i < visitMessage.performedServices.size(); i++) {
                    String tmp = serviceTemplate;
                    tmp = StringUtil.replace(tmp, "$ServiceID", (String) visitMessage.performedServices.get(i));

                    sb.append(tmp);
                }

                xml = StringUtil.replace(xml, "$CustomTag", sb.toString());

                // Stop and exception registrations both use the stop time for <DateTime>.
                if (visitMessage.visitStopTime != null)
                {
                    String dateStr = AppIcon.formatDateTimeKey(visitMessage.visitStopTime); 
                    xml = StringUtil.replace(xml, "$DateTime", dateStr);
                }
                else
                    xml = StringUtil.replace(xml, "$DateTime", "");

                // The start time is inserted just before <DiffTime>, which is found with indexOf
                // in the finished text. For a stop, the result reads
                // ...<DateTime>stop</DateTime><StartTime>start</StartTime><DiffTime>...
                StringBuilder sb1 = new StringBuilder("<StartTime>");
                String dateStr = AppIcon.formatDateTimeKey(visitMessage.visitStartTime); 
                sb1.append(dateStr);
                sb1.append("</StartTime>");
                StringBuilder output = new StringBuilder(xml);
                output.insert(xml.indexOf("<DiffTime>"), sb1);
                xml = output.toString();
            }
            else if (visitMessage.status == 3) //Exception
            {
                xml = StringUtil.replace(xml, "$RegType", "33");
                // Without an exceptionGuid, no <VisitExceptID> is written.
                xml = (visitMessage.exceptionGuid != null)
                        ?
                    StringUtil.replace(xml, "$CustomTag", StringUtil.replace(exceptionTemplate, "$Guid", visitMessage.exceptionGuid))
                        :
                    StringUtil.replace(xml, "$CustomTag", "");

                if (visitMessage.visitStopTime != null)
                {
                    String dateStr = AppIcon.formatDateTimeKey(visitMessage.visitStopTime); 
                    xml = StringUtil.replace(xml, "$DateTime", dateStr);
                }
                else
                    xml = StringUtil.replace(xml, "$DateTime", "");

                StringBuilder sb1 = new StringBuilder("<StartTime>");
                String dateStr = AppIcon.formatDateTimeKey(visitMessage.visitStartTime); 
                sb1.append(dateStr);
                sb1.append("</StartTime>");
                StringBuilder output = new StringBuilder(xml);
                output.insert(xml.indexOf("<DiffTime>"), sb1);
                xml = output.toString();
                
                // Adds the note only when it is non-empty, as the last child before
                // </TaskMessage>. & is escaped first so the entities added by the later replaces
                // are not escaped again. For example, "a<b & c" becomes "a&lt;b &amp; c".
                if(visitMessage.noteMessage != null && !TextUtils.isEmpty(visitMessage.noteMessage))
                {
                    StringBuilder sb = new StringBuilder("<Note>");
                    String tmp = visitMessage.noteMessage.replaceAll("[&]","&amp;").replaceAll("[<]", "&lt;").replaceAll("[>]", "&gt;");
                    sb.append(tmp);  
                    sb.append("</Note>");
                    StringBuilder s = new StringBuilder(xml);
                    s.insert(xml.indexOf("</TaskMessage>"), sb);
                    xml = s.toString();
                }

	            // Inserted before </TaskMessage> after any note has been added, so a message with
	            // both ends in
	            // <Note>…</Note><TimeChangedWarning>true</TimeChangedWarning></TaskMessage>.
	            if(visitMessage.timeChanged)
	            {
		            StringBuilder sb = new StringBuilder("<TimeChangedWarning>").append("true");
		            sb.append("</TimeChangedWarning>");
		            StringBuilder s = new StringBuilder(xml);
		            s.insert(xml.indexOf("</TaskMessage>"), sb);
		            xml = s.toString();
	            }
            }
            else if (visitMessage.status == 4) //Note
            {
                // A note registration has no custom content and uses noteTime for <DateTime>.
                xml = StringUtil.replace(xml, "$CustomTag", "");
                xml = StringUtil.replace(xml, "$RegType", "99");

                if (visitMessage.noteTime != null)
                {
                    String dateStr = AppIcon.formatDateTimeKey(visitMessage.noteTime); 
                    xml = StringUtil.replace(xml, "$DateTime", dateStr);
                }
                else
                    xml = StringUtil.replace(xml, "$DateTime", "");

                // Here the note is added without the emptiness check of the exception branch, so
                // an empty note still yields <Note></Note>. The escaping is the same.
                StringBuilder sb = new StringBuilder("<Note>");
                String tmp = visitMessage.noteMessage.replaceAll("[&]", "&amp;").replaceAll("[<]", "&lt;").replaceAll("[>]", "&gt;");
                sb.append(tmp);
                sb.append("</Note>"); 
                StringBuilder s = new StringBuilder(xml);
                s.insert(xml.indexOf("</TaskMessage>"), sb);
                xml = s.toString();
            }
        }
        
        return xml;
    }

    /**
     * Builds the same text as getDataXml for the same task, with two differences: <DiffTime> keeps
     * its placeholder, and a changed time is tagged differently. The status branches match those
     * of getDataXml.
     */
    @Override
    public final String computeKey()
    {
        String xml = null;
        if(taskMessage instanceof AlarmTaskMessage) {
            AlarmTaskMessage alarmMessage = (AlarmTaskMessage)taskMessage;

            xml = StringUtil.replace(alarmTemplate, "$AlarmCode", alarmMessage.alarmCode);
            xml = StringUtil.replace(xml, "$AlarmNr", alarmMessage.alarmNr);
            xml = StringUtil.replace(xml, "$PersonnelId", alarmMessage.personnelId);
            xml = StringUtil.replace(xml, "$UserName", alarmMessage.operator);
            xml = StringUtil.replace(xml, "$AlarmReasonID", alarmMessage.alarmReasonID);
	        // $DiffTime is not filled in, so the key does not depend on the time spent in queue
	        xml = StringUtil.replace(xml, "$PresenceVerificationMethod", alarmMessage.presenceVerificationMethod);
        }
        else if(taskMessage instanceof VisitTaskMessage) {
            VisitTaskMessage visitMessage = (VisitTaskMessage)taskMessage;

            xml = StringUtil.replace(visitTemplate, "$SSN", visitMessage.ssn);
            xml = StringUtil.replace(xml, "$PersonnelId", visitMessage.personnelId);
            xml = StringUtil.replace(xml, "$UserName", visitMessage.operator);
            xml = StringUtil.replace(xml, "$VisitID", visitMessage.getVisitId());
	        // $DiffTime is not filled in, so the key does not depend on the time spent in queue
	        xml = StringUtil.replace(xml, "$PresenceVerificationMethod", visitMessage.presenceVerificationMethod);

	        xml = StringUtil.replace(xml, "$TeamID", visitMessage.teamID);

            String subTemplate = xml;

          // Lock and battery handling match getDataXml, so the key changes when a lock's battery
          // status changes.
          if(visitMessage.locks != null && visitMessage.locks.size() > 0)
          {
              StringBuilder sb = new StringBuilder("");
              for (LockInfo lock : (Vector<LockInfo>) visitMessage.locks)
              {
                sb.append(StringUtil.replace(
                  StringUtil.replace(lockTemplate, "$Address", lock.address.replaceAll("[:]", "")), "$BatteryStatus", lock.batteryStatus));
              }

              xml = StringUtil.replace(subTemplate, "$Locks", sb.toString());
          }
          else
              xml = StringUtil.replace(subTemplate, "$Locks", "");

          subTemplate = xml;
          if(visitMessage.btDeviceBatteryStatus != null)
          {
            xml = StringUtil.replace(subTemplate, "$NewCustomTag",
              StringUtil.replace(batteryTemplate, "$BatteryStatus", visitMessage.btDeviceBatteryStatus));
          }
          else
            xml = StringUtil.replace(subTemplate, "$NewCustomTag", "");

            // Same status mapping as getDataXml: 1 to 31, 2 to 36, 3 to 33 and 4 to 99.
            if (visitMessage.status == 1) //Start
            {
                xml = StringUtil.replace(xml, "$RegType", "31");
                xml = StringUtil.replace(xml, "$CustomTag", "");
                if (visitMessage.visitStartTime != null)
                {
                    String dateStr = AppIcon.formatDateTimeKey(visitMessage.visitStartTime); 
                    xml = StringUtil.replace(xml, "$DateTime", dateStr);
                }
                else
                    xml = StringUtil.replace(xml, "$DateTime", "");
            }
            else if (visitMessage.status == 2) //Stopp
            {
                xml = StringUtil.replace(xml, "$RegType", "36");

                StringBuilder sb = new StringBuilder();
                for (int i = 0; i < visitMessage.performedServices.size(); i++) {
                    String tmp = serviceTemplate;
                    tmp = StringUtil.replace(tmp, "$ServiceID", (String) visitMessage.performedServices.get(i));

                    sb.append(tmp);
                }

                xml = StringUtil.replace(xml, "$CustomTag", sb.toString());

                if (visitMessage.visitStopTime != null)
                {
                    String dateStr = AppIcon.formatDateTimeKey(visitMessage.visitStopTime); 
                    xml = StringUtil.replace(xml, "$DateTime", dateStr);
                }
                else
                    xml = StringUtil.replace(xml, "$DateTime", "");

                // <StartTime> is inserted before <DiffTime>, which still holds its placeholder
                // here.
                StringBuilder sb1 = new StringBuilder("<StartTime>");
                String dateStr = AppIcon.formatDateTimeKey(visitMessage.visitStartTime); 
                sb1.append(dateStr);
                sb1.append("</StartTime>");
                StringBuilder output = new StringBuilder(xml);
                output.insert(xml.indexOf("<DiffTime>"), sb1);
                xml = output.toString();
            }
            else if (visitMessage.status == 3) //Exception
            {
                xml = StringUtil.replace(xml, "$RegType", "33");
                xml = (visitMessage.exceptionGuid != null)
                        ?
                    StringUtil.replace(xml, "$CustomTag", StringUtil.replace(exceptionTemplate, "$Guid", visitMessage.exceptionGuid))
                        :
                    StringUtil.replace(xml, "$CustomTag", "");

                if (visitMessage.visitStopTime != null)
                {
                    String dateStr = AppIcon.formatDateTimeKey(visitMessage.visitStopTime); 
                    xml = StringUtil.replace(xml, "$DateTime", dateStr);
                }
                else
                    xml = StringUtil.replace(xml, "$DateTime", "");

                StringBuilder sb1 = new StringBuilder("<StartTime>");
                String dateStr = AppIcon.formatDateTimeKey(visitMessage.visitStartTime); 
                sb1.append(dateStr);
                sb1.append("</StartTime>");
                StringBuilder output = new StringBuilder(xml);
                output.insert(xml.indexOf("<DiffTime>"), sb1);
                xml = output.toString();
                
                // Same note escaping and placement as in getDataXml.
                if(visitMessage.noteMessage != null && !TextUtils.isEmpty(visitMessage.noteMessage))
                {
                    StringBuilder sb = new StringBuilder("<Note>");
                    String tmp = visitMessage.noteMessage.replaceAll("[&]", "&amp;").replaceAll("[<]", "&lt;").replaceAll("[>]", "&gt;");
                    sb.append(tmp);  
                    sb.append("</Note>");
                    StringBuilder s = new StringBuilder(xml);
                    s.insert(xml.indexOf("</TaskMessage>"), sb);
                    xml = s.toString();
                }

	            if(visitMessage.timeChanged)
	            {
		            // Written as <TimeChanged>true</TimeChanged>, where getDataXml writes
		            // <TimeChangedWarning>; the key still reflects the flag.
		            StringBuilder sb = new StringBuilder("<TimeChanged>").append("true");
		            sb.append("</TimeChanged>");
		            StringBuilder s = new StringBuilder(xml);
		            s.insert(xml.indexOf("</TaskMessage>"), sb);
		            xml = s.toString();
	            }
            }
            else if (visitMessage.status == 4) //Note
            {
                xml = StringUtil.replace(xml, "$CustomTag", "");
                xml = StringUtil.replace(xml, "$RegType", "99");

                if (visitMessage.noteTime != null)
                {
                    String dateStr = AppIcon.formatDateTimeKey(visitMessage.noteTime); 
                    xml = StringUtil.replace(xml, "$DateTime", dateStr);
                }
                else
                    xml = StringUtil.replace(xml, "$DateTime", "");

                StringBuilder sb = new StringBuilder("<Note>");
                // As in getDataXml, the note goes in without an emptiness check.
                String tmp = visitMessage.noteMessage.replaceAll("[&]", "&amp;").replaceAll("[<]", "&lt;").replaceAll("[>]", "&gt;");
                sb.append(tmp);
                sb.append("</Note>");
                StringBuilder s = new StringBuilder(xml);
                s.insert(xml.indexOf("</TaskMessage>"), sb);
                xml = s.toString();
            }
        }
        
        return xml;
    }

}
