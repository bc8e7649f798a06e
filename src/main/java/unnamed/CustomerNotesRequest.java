/*
 * Builds a firmware request item that passes the name CustomerNotes, the key PersonID and the
 * given person id to its base class.
 */
package unnamed;

public class CustomerNotesRequest extends FirmwareRequestItem {
    public CustomerNotesRequest(String personId) {
        super("CustomerNotes", "PersonID", personId);
    }
}
