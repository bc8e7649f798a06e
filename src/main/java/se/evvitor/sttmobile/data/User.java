package se.evvitor.sttmobile.data;

import java.io.Serializable;

/**
 * The logged-in user: password is the MD5 hex of the typed password, pwd2 its RSA-encrypted form.
 */
public class User implements Serializable {
    private static final long serialVersionUID = 1L;

    public String name;
    public String password;
    public String pwd2;
    public String teamId;
    public String personnelId;

    public User() {
    }
}
