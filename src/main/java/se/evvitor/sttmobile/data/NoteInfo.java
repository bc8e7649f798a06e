package se.evvitor.sttmobile.data;

import java.io.Serializable;

/**
 * A customer note: name is the personnel who wrote it, date is "yyyy-MM-dd HH:mm".
 */
public class NoteInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    public String name;
    public String date;
    public String description;

    public NoteInfo() {
    }
}
