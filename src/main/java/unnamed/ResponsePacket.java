/*
 * Plain public holder for a response's label, description, byte payload and count.
 */
package unnamed;

public final class ResponsePacket {

    /**
     * Label
     */
    public String label;

    /**
     * Description.
     */
    public String description;

    /**
     * Buffer.
     */
    public byte[] payload;

    /**
     * Count.
     */
    public int count;
}
