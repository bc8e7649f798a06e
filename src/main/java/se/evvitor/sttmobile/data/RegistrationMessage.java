/*
 * Serializable record of one registration: a visit, a work period, a personal activity or a
 * customer note. eventType takes one of the string constants and is null until it is set. No
 * serialVersionUID is declared, so Java derives one from the class shape, and changing the fields
 * changes that ID for any stored instances. Most strings default to "", while eventType, teamID,
 * owner, visitStartTime and actions default to null.
 */
package se.evvitor.sttmobile.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;

public class RegistrationMessage implements Serializable{

    public static final String  VISIT_START = "VISIT_START";
    public static final String  VISIT_DONE = "VISIT_DONE";
    public static final String  VISIT_CANCEL = "VISIT_CANCEL";
    public static final String  VISIT_REJECT = "VISIT_REJECT";

    public static final String  WORK_START = "WORK_START";
    public static final String  WORK_STOP = "WORK_STOP";
    
    /**
     * The strings sent differ from the constant names: "ACT_START" and "ACT_STOP".
     */
    public static final String  PERSONAL_ACTIVITY_START = "ACT_START";
    public static final String  PERSONAL_ACTIVITY_STOP = "ACT_STOP";   

    public static final String  CUSTOMER_NOTE = "CUSTOMER_NOTE";
    public static final String  CUSTOMER_RELAY = "CUSTOMER_RELAY";
    public static final String  CUSTOMER_RELAY_ACK = "CUSTOMER_RELAY_ACK";
    
    
    public String noteMessage = "";
    public String attachment = "";
    public String attachType = "";

	public String personellID = "";
    public String eventType;
    public Date visitStartTime;
    public Date visitStopTime = null;
    public String visitId = "";
    public long id;
    public String startVerificationMethod = "";
    public String startVerificationId = "";
    public String stopVerificationMethod = "";
    public String stopVerificationId = "";
    public ArrayList  actions;
    public String personID = "";
    public String name = "";
    public String teamID;
    public String owner;
    public String instanceId="";
    public String exceptionID = "";

    public RegistrationMessage(){
        super();
    }

}
