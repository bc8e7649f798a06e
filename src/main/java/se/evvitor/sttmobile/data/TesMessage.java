package se.evvitor.sttmobile.data;

import java.io.Serializable;

/**
 * A message to the personnel; attachmentId is -1 when there is no attachment.
 */
public class TesMessage implements Serializable {
    private static final long serialVersionUID = 1L;

    public String date;
    public String from;
    public String subject;
    public String body;
    public String GUID;
    public boolean isRead;
    public int attachmentId = -1;
    public String attachmentType;

    public TesMessage() {
    }
}
