package se.evvitor.sttmobile.data;

import java.io.Serializable;

/**
 * One Item of a TESList (services, visit exceptions, alarm reasons).
 */
public class TesListItem implements Serializable {
    private static final long serialVersionUID = 1L;

    public String itemId;
    public String itemText;
    public String type;
    public boolean serviceType;
    public String subCategory;

    public TesListItem() {
    }
}
