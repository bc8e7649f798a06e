package unnamed;

/**
 * One scan result: the address, a label taken from the classic device name, and type 3 for LE
 * matches.
 */
public final class DeviceInfo {

    private static String LOW_LABEL = "Low";
    private static String NORMAL_LABEL = "Normal";
    public String address;
    public String name;

    public int type;

    public String label;

    /**
     * The label stays null unless a name marker matched. The type starts at 0.
     */
    public DeviceInfo() {
        address = null;
        label = null;
    }

    public final int getType() {
        return type;
    }

    public final void setType(int type) {
        this.type = type;
    }

    public final String getAddress() {
        return address;
    }

    public final void setAddress(String address) {
        this.address = address;
    }

    public final String getLabel() {
        return label;
    }

    public final void setLabel(String label) {
        this.label = label;
    }
}
