package se.evvitor.sttmobile.data;

import java.io.Serializable;

public class RelativeInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    public String mName;
    public String mPhoneNumber;

    public RelativeInfo() {
    }
}
