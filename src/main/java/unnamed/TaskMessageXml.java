package unnamed;

import android.text.TextUtils;

import java.util.Vector;

import se.evvitor.sttmobile.data.AlarmTaskMessage;
import se.evvitor.sttmobile.data.LockInfo;
import se.evvitor.sttmobile.data.TaskMessage;
import se.evvitor.sttmobile.data.VisitTaskMessage;
import se.evvitor.sttmobile.util.StringUtil;

/**
 * Builds the TaskMessage XML for alarm and visit tasks. computeKey builds nearly the same text but
 * leaves out the queue time.
 */
public class TaskMessageXml extends PostMessage
{
    public TaskMessage taskMessage;

	/**
	 * Alarm messages send RegType and DateTime as empty elements; only the placeholders in this
	 * template are filled.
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
	 * $CustomTag and $NewCustomTag stand for optional elements. They are replaced by empty text
	 * when not needed.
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
	 * The service's $DateTime is not filled per service. It is still in the text when the
	 * visit-level $DateTime is replaced below.
	 */
	private static final String serviceTemplate = "<Service>" + "<DateTime>" + "$DateTime" + "</DateTime>" +
			                                       "<ServiceID>" + "$ServiceID" + "</ServiceID>" +
																					   "</Service>";
	private static final String exceptionTemplate = "<VisitExceptID>" + "$Guid" + "</VisitExceptID>";

    /**
     * The address is inserted with its colons removed.
     */
    private static final String lockTemplate = "<Lock>" + "<DeviceAddress>" + "$Address" + "</DeviceAddress>" +
      "<BatteryStatus>" + "$BatteryStatus" + "</BatteryStatus>" +
      "</Lock>";

	private static final String batteryTemplate = "<BatteryStatus>" + "$BatteryStatus" + "</BatteryStatus>";
    
    public TaskMessageXml(TaskMessage taskMessage)
    {
        super();
        this.taskMessage = taskMessage;
    }

    /**
     * Returns null for a TaskMessage that is neither an AlarmTaskMessage nor a VisitTaskMessage.
     */
    @Override
    public final String getDataXml()
    {
        String xml = null;
        if(taskMessage instanceof AlarmTaskMessage) {
            AlarmTaskMessage obj = (AlarmTaskMessage)taskMessage;

            xml = StringUtil.replace(alarmTemplate, "$AlarmCode", obj.alarmCode);
            xml = StringUtil.replace(xml, "$AlarmNr", obj.alarmNr);
            xml = StringUtil.replace(xml, "$PersonnelId", obj.personnelId);
            xml = StringUtil.replace(xml, "$UserName", obj.operator);
            xml = StringUtil.replace(xml, "$AlarmReasonID", obj.alarmReasonID);
            xml = StringUtil.replace(xml, "$DiffTime", String.valueOf(obj.getTimeSpentInQueue()));
          xml = StringUtil.replace(xml, "$PresenceVerificationMethod", obj.presenceVerificationMethod);
        }
        else if(taskMessage instanceof VisitTaskMessage) {
            VisitTaskMessage obj = (VisitTaskMessage)taskMessage;

            xml = StringUtil.replace(visitTemplate, "$SSN", obj.ssn);
            xml = StringUtil.replace(xml, "$PersonnelId", obj.personnelId);
            xml = StringUtil.replace(xml, "$UserName", obj.operator);
            xml = StringUtil.replace(xml, "$VisitID", obj.getVisitId());
            xml = StringUtil.replace(xml, "$DiffTime", String.valueOf(obj.getTimeSpentInQueue()));

            xml = StringUtil.replace(xml, "$PresenceVerificationMethod", obj.presenceVerificationMethod);

	        xml = StringUtil.replace(xml, "$TeamID", obj.teamID);

            // Locks and the device battery tag are filled before the status branch because every
            // visit status carries them.
            String subTemplate = xml;

            // A null or empty lock list still produces an empty <Locks></Locks> element.
            if(obj.locks != null && obj.locks.size() > 0)
            {
              StringBuilder sb = new StringBuilder("");
              // For example, address "AA:BB:CC:DD:EE:FF" is sent as "AABBCCDDEEFF" inside
              // <DeviceAddress>.
              for (LockInfo lock: (Vector<LockInfo>) obj.locks) {
                sb.append(StringUtil.replace(
                  StringUtil.replace(lockTemplate, "$Address", lock.address.replaceAll("[:]","")),
                  "$BatteryStatus", lock.batteryStatus ));
              }

              xml = StringUtil.replace(subTemplate, "$Locks", sb.toString());
            }
            else
              xml = StringUtil.replace(subTemplate, "$Locks", "");

          subTemplate = xml;
          // Without a device battery status, $NewCustomTag is removed and no visit-level
          // <BatteryStatus> element is sent.
          if(obj.btDeviceBatteryStatus != null)
          {
            xml = StringUtil.replace(subTemplate, "$NewCustomTag",
              StringUtil.replace(batteryTemplate, "$BatteryStatus", obj.btDeviceBatteryStatus));
          }
          else
            xml = StringUtil.replace(subTemplate, "$NewCustomTag", "");

            // The status selects RegType: 1 start gives 31, 2 stop gives 36, 3 exception gives 33,
            // and 4 note gives 99.
            if (obj.status == 1) //Start
            {
                xml = StringUtil.replace(xml, "$RegType", "31");
                xml = StringUtil.replace(xml, "$CustomTag", "");
                // A missing start time is sent as an empty <DateTime></DateTime>.
                if (obj.visitStartTime != null)
                {
                    String dateStr = AppIcon.formatDateTimeKey(obj.visitStartTime); 
                    xml = StringUtil.replace(xml, "$DateTime", dateStr);
                }
                else
                    xml = StringUtil.replace(xml, "$DateTime", "");
            }
            else if (obj.status == 2) //Stopp
            {
                xml = StringUtil.replace(xml, "$RegType", "36");

                StringBuilder sb = new StringBuilder();
                // Adds one <Service> element per performed service ID; an empty list adds none.
                // performedServices must not be null here.
                for (int i = 0; i < obj.performedServices.size(); i++) {
                    String tmp = serviceTemplate;
                    tmp = StringUtil.replace(tmp, "$ServiceID", (String) obj.performedServices.get(i));

                    sb.append(tmp);
                }

                // This must run before $DateTime is filled, so the service entries' own $DateTime
                // placeholders are still present for that replace.
                xml = StringUtil.replace(xml, "$CustomTag", sb.toString());

                if (obj.visitStopTime != null)
                {
                    String dateStr = AppIcon.formatDateTimeKey(obj.visitStopTime); 
                    xml = StringUtil.replace(xml, "$DateTime", dateStr);
                }
                else
                    xml = StringUtil.replace(xml, "$DateTime", "");

                // Splices <StartTime> in just before <DiffTime>, which the visit template
                // contains. The result reads
                // "...</DateTime><StartTime>start</StartTime><DiffTime>...".
                StringBuilder sb1 = new StringBuilder("<StartTime>");
                String dateStr = AppIcon.formatDateTimeKey(obj.visitStartTime); 
                sb1.append(dateStr);
                sb1.append("</StartTime>");
                StringBuilder output = new StringBuilder(xml);
                output.insert(xml.indexOf("<DiffTime>"), sb1);
                xml = output.toString();
            }
            else if (obj.status == 3) //Exception
            {
                xml = StringUtil.replace(xml, "$RegType", "33");
                // A non-null GUID becomes <VisitExceptID>guid</VisitExceptID> in place of
                // $CustomTag; a null GUID adds nothing.
                xml = (obj.exceptionGuid != null)
                        ?
                    StringUtil.replace(xml, "$CustomTag", StringUtil.replace(exceptionTemplate, "$Guid", obj.exceptionGuid))
                        :
                    StringUtil.replace(xml, "$CustomTag", "");

                if (obj.visitStopTime != null)
                {
                    String dateStr = AppIcon.formatDateTimeKey(obj.visitStopTime); 
                    xml = StringUtil.replace(xml, "$DateTime", dateStr);
                }
                else
                    xml = StringUtil.replace(xml, "$DateTime", "");

                StringBuilder sb1 = new StringBuilder("<StartTime>");
                String dateStr = AppIcon.formatDateTimeKey(obj.visitStartTime); 
                sb1.append(dateStr);
                sb1.append("</StartTime>");
                StringBuilder output = new StringBuilder(xml);
                output.insert(xml.indexOf("<DiffTime>"), sb1);
                xml = output.toString();
                
                // Adds the note only when it is non-empty, as the last child before
                // </TaskMessage>. & is escaped first so the entities added by the later replaces
                // are not escaped again. For example, "a<b & c" becomes "a&lt;b &amp; c".
                if(obj.noteMessage != null && !TextUtils.isEmpty(obj.noteMessage))
                {
                    StringBuilder sb = new StringBuilder("<Note>");
                    String tmp = obj.noteMessage.replaceAll("[&]","&amp;").replaceAll("[<]", "&lt;").replaceAll("[>]", "&gt;");
                    sb.append(tmp);  
                    sb.append("</Note>");
                    StringBuilder s = new StringBuilder(xml);
                    s.insert(xml.indexOf("</TaskMessage>"), sb);
                    xml = s.toString();
                }

	            // In this method the element is named TimeChangedWarning; computeKey writes
	            // TimeChanged.
	            if(obj.timeChanged)
	            {
		            StringBuilder sb = new StringBuilder("<TimeChangedWarning>").append("true");
		            sb.append("</TimeChangedWarning>");
		            StringBuilder s = new StringBuilder(xml);
		            s.insert(xml.indexOf("</TaskMessage>"), sb);
		            xml = s.toString();
	            }
            }
            else if (obj.status == 4) //Note
            {
                xml = StringUtil.replace(xml, "$CustomTag", "");
                xml = StringUtil.replace(xml, "$RegType", "99");

                if (obj.noteTime != null)
                {
                    String dateStr = AppIcon.formatDateTimeKey(obj.noteTime); 
                    xml = StringUtil.replace(xml, "$DateTime", dateStr);
                }
                else
                    xml = StringUtil.replace(xml, "$DateTime", "");

                // noteMessage must not be null for a note. Unlike the exception case, an empty
                // note is still sent as <Note></Note>.
                StringBuilder sb = new StringBuilder("<Note>");
                String tmp = obj.noteMessage.replaceAll("[&]", "&amp;").replaceAll("[<]", "&lt;").replaceAll("[>]", "&gt;");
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
     * Builds the same text as getDataXml with two differences. $DiffTime stays as the literal
     * placeholder, and the time-changed element is named TimeChanged. A change to the message
     * layout in one method does not reach the other.
     */
    @Override
    public final String computeKey()
    {
        String xml = null;
        if(taskMessage instanceof AlarmTaskMessage) {
            AlarmTaskMessage obj = (AlarmTaskMessage)taskMessage;

            xml = StringUtil.replace(alarmTemplate, "$AlarmCode", obj.alarmCode);
            xml = StringUtil.replace(xml, "$AlarmNr", obj.alarmNr);
            xml = StringUtil.replace(xml, "$PersonnelId", obj.personnelId);
            xml = StringUtil.replace(xml, "$UserName", obj.operator);
            xml = StringUtil.replace(xml, "$AlarmReasonID", obj.alarmReasonID);
	        // $DiffTime is not filled in, so the key does not depend on the time spent in queue
	        xml = StringUtil.replace(xml, "$PresenceVerificationMethod", obj.presenceVerificationMethod);
        }
        else if(taskMessage instanceof VisitTaskMessage) {
            VisitTaskMessage obj = (VisitTaskMessage)taskMessage;

            xml = StringUtil.replace(visitTemplate, "$SSN", obj.ssn);
            xml = StringUtil.replace(xml, "$PersonnelId", obj.personnelId);
            xml = StringUtil.replace(xml, "$UserName", obj.operator);
            xml = StringUtil.replace(xml, "$VisitID", obj.getVisitId());
	        // $DiffTime is not filled in, so the key does not depend on the time spent in queue
	        xml = StringUtil.replace(xml, "$PresenceVerificationMethod", obj.presenceVerificationMethod);

	        xml = StringUtil.replace(xml, "$TeamID", obj.teamID);

            String subTemplate = xml;

          if(obj.locks != null && obj.locks.size() > 0)
          {
              StringBuilder sb = new StringBuilder("");
              for (LockInfo lock : (Vector<LockInfo>) obj.locks)
              {
                sb.append(StringUtil.replace(
                  StringUtil.replace(lockTemplate, "$Address", lock.address.replaceAll("[:]", "")), "$BatteryStatus", lock.batteryStatus));
              }

              xml = StringUtil.replace(subTemplate, "$Locks", sb.toString());
          }
          else
              xml = StringUtil.replace(subTemplate, "$Locks", "");

          subTemplate = xml;
          if(obj.btDeviceBatteryStatus != null)
          {
            xml = StringUtil.replace(subTemplate, "$NewCustomTag",
              StringUtil.replace(batteryTemplate, "$BatteryStatus", obj.btDeviceBatteryStatus));
          }
          else
            xml = StringUtil.replace(subTemplate, "$NewCustomTag", "");

            if (obj.status == 1) //Start
            {
                xml = StringUtil.replace(xml, "$RegType", "31");
                xml = StringUtil.replace(xml, "$CustomTag", "");
                if (obj.visitStartTime != null)
                {
                    String dateStr = AppIcon.formatDateTimeKey(obj.visitStartTime); 
                    xml = StringUtil.replace(xml, "$DateTime", dateStr);
                }
                else
                    xml = StringUtil.replace(xml, "$DateTime", "");
            }
            else if (obj.status == 2) //Stopp
            {
                xml = StringUtil.replace(xml, "$RegType", "36");

                StringBuilder sb = new StringBuilder();
                for (int i = 0; i < obj.performedServices.size(); i++) {
                    String tmp = serviceTemplate;
                    tmp = StringUtil.replace(tmp, "$ServiceID", (String) obj.performedServices.get(i));

                    sb.append(tmp);
                }

                xml = StringUtil.replace(xml, "$CustomTag", sb.toString());

                if (obj.visitStopTime != null)
                {
                    String dateStr = AppIcon.formatDateTimeKey(obj.visitStopTime); 
                    xml = StringUtil.replace(xml, "$DateTime", dateStr);
                }
                else
                    xml = StringUtil.replace(xml, "$DateTime", "");

                StringBuilder sb1 = new StringBuilder("<StartTime>");
                String dateStr = AppIcon.formatDateTimeKey(obj.visitStartTime); 
                sb1.append(dateStr);
                sb1.append("</StartTime>");
                StringBuilder output = new StringBuilder(xml);
                output.insert(xml.indexOf("<DiffTime>"), sb1);
                xml = output.toString();
            }
            else if (obj.status == 3) //Exception
            {
                xml = StringUtil.replace(xml, "$RegType", "33");
                xml = (obj.exceptionGuid != null)
                        ?
                    StringUtil.replace(xml, "$CustomTag", StringUtil.replace(exceptionTemplate, "$Guid", obj.exceptionGuid))
                        :
                    StringUtil.replace(xml, "$CustomTag", "");

                if (obj.visitStopTime != null)
                {
                    String dateStr = AppIcon.formatDateTimeKey(obj.visitStopTime); 
                    xml = StringUtil.replace(xml, "$DateTime", dateStr);
                }
                else
                    xml = StringUtil.replace(xml, "$DateTime", "");

                StringBuilder sb1 = new StringBuilder("<StartTime>");
                String dateStr = AppIcon.formatDateTimeKey(obj.visitStartTime); 
                sb1.append(dateStr);
                sb1.append("</StartTime>");
                StringBuilder output = new StringBuilder(xml);
                output.insert(xml.indexOf("<DiffTime>"), sb1);
                xml = output.toString();
                
                if(obj.noteMessage != null && !TextUtils.isEmpty(obj.noteMessage))
                {
                    StringBuilder sb = new StringBuilder("<Note>");
                    String tmp = obj.noteMessage.replaceAll("[&]", "&amp;").replaceAll("[<]", "&lt;").replaceAll("[>]", "&gt;");
                    sb.append(tmp);  
                    sb.append("</Note>");
                    StringBuilder s = new StringBuilder(xml);
                    s.insert(xml.indexOf("</TaskMessage>"), sb);
                    xml = s.toString();
                }

	            if(obj.timeChanged)
	            {
		            StringBuilder sb = new StringBuilder("<TimeChanged>").append("true");
		            sb.append("</TimeChanged>");
		            StringBuilder s = new StringBuilder(xml);
		            s.insert(xml.indexOf("</TaskMessage>"), sb);
		            xml = s.toString();
	            }
            }
            else if (obj.status == 4) //Note
            {
                xml = StringUtil.replace(xml, "$CustomTag", "");
                xml = StringUtil.replace(xml, "$RegType", "99");

                if (obj.noteTime != null)
                {
                    String dateStr = AppIcon.formatDateTimeKey(obj.noteTime); 
                    xml = StringUtil.replace(xml, "$DateTime", dateStr);
                }
                else
                    xml = StringUtil.replace(xml, "$DateTime", "");

                StringBuilder sb = new StringBuilder("<Note>");
                String tmp = obj.noteMessage.replaceAll("[&]", "&amp;").replaceAll("[<]", "&lt;").replaceAll("[>]", "&gt;");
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
