/*
 * Plain holder of a timestamp, title, detail, a raw Vector of entries and a linked Personnel
 * record.
 */
package unnamed;

import java.util.Date;
import java.util.Vector;

import se.evvitor.sttmobile.data.Personnel;

public final class PersonInfo {
    public Date timestamp;
    public String title;
    public String detail;
    public Vector entries;
    public Personnel personnel;
}
