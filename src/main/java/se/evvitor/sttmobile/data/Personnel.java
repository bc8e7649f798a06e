package se.evvitor.sttmobile.data;

import java.io.Serializable;

public class Personnel implements Serializable {
    private static final long serialVersionUID = 1L;

    public String firstName;
    public String lastName;
    public String phoneNumber;

    public Personnel() {
    }
}
