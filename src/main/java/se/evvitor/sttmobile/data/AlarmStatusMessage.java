package se.evvitor.sttmobile.data;

import java.io.Serializable;

/**
 * An AlarmStatus post from the server: the new status of the alarm alarmCode/alarmNo.
 */
public class AlarmStatusMessage implements Serializable {
    private static final long serialVersionUID = 1L;

    public String alarmNo;
    public String alarmCode;
    public String status;

    public AlarmStatusMessage() {
    }
}
