package se.jalrizo.mobile.commonlock;

import java.io.Serializable;

import unnamed.RegistrationScheduler;

/**
 * One firmware target of a lock: hardware type, software type, target code and a packed version
 * number. Instances come only from the parse methods.
 */
public class FirmwareVersion implements Serializable {

    public static final int FIRMWARE_TYPE_NEC = 1;
    public static final int FIRMWARE_TYPE_CSR_BLUECORE = 2;

    private static final String necTargetLabel = "NEC";
    private static final String bcTargetLabel = "BC";
    private static final long serialVersionUID = -6686672400881443749L;


    private int hwType;

    private int swType;

    private int target;

    private int version;


    /**
     * Parses the version data for multiple firmware targets separated by underscores
     * like: "H12_S2_BC1.3.5_NEC2.5.0"
     * @param encoded - encoded string
     * @return - array of firmware Objects as shown in the encoded string
     */
    public static FirmwareVersion[] parseMultiple(String encoded) {

        try {
            // helper template
            String[] parts = RegistrationScheduler.split(encoded, '_');
            // The hardware and software types are shared by all targets, so they are parsed once
            // into this template and copied for each target.
            FirmwareVersion template = new FirmwareVersion();
            // substring(1) drops the leading letter, so "H12" gives 12 and "S2" gives 2.
            template.hwType = Integer.parseInt(parts[0].substring(1));
            template.swType = Integer.parseInt(parts[1].substring(1));
            // separate parts
            FirmwareVersion[] result = new FirmwareVersion[parts.length-2];
            for (int i = 2; i < parts.length; i++) {

                String part = parts[i];

                // the target name ends at the first numeric character
                for(int pivot=0; pivot<part.length(); pivot++) {

                    char c = part.charAt(pivot);

                    if (c >= '0' && c <= '9') {

                        String targetName = part.substring(0, pivot);
                        String number = part.substring(pivot);

                        // An unknown name such as "XY" gives target 0.
                        template.target = parseTargetCode(targetName);

                        template.version = parseVersionNumber(number);

                        break;
                    }
                }

                FirmwareVersion v = new FirmwareVersion(template);
                result[i-2] = v;
            }
            return result;

        } catch (IllegalArgumentException ex) {
            throw ex;

        } catch (Exception ex) {
            throw new IllegalArgumentException(ex.getMessage());
        }
    }

    /**
     * Parses the single firmware version data from an encoded string of: "H12_S2_BC1.3.5"
     * @param encoded encoded string
     * @return the first firmware version in the encoded string
     */
    public static FirmwareVersion parse(String encoded) {

        return parseMultiple(encoded)[0];
    }



    /**
     * Parses firmware version from encoded string of: "1.3.5"
     * @param encoded encoded string
     * @return integer number
     */
    private static int parseVersionNumber(String encoded) {

        try {

            String[] parts = RegistrationScheduler.split(encoded, '.');

            // Packs major, minor and micro into one byte each, so "1.3.5" gives 0x010305. The
            // getters read back 8 bits per field, so each part should be 0..255.
            return (Integer.parseInt(parts[0])<<16) | (Integer.parseInt(parts[1])<<8) | Integer.parseInt(parts[2]);

        } catch (Exception e) {
            throw new IllegalArgumentException("Bad version number: " + encoded);
        }
    }
    /**
     * Parses Target name to Target Code
     * @param targetName name of the target
     * @return target code
     */
    private static int parseTargetCode(String targetName) {
        if (necTargetLabel.equals(targetName))
            return FIRMWARE_TYPE_NEC;
        if (bcTargetLabel.equals(targetName))
            return FIRMWARE_TYPE_CSR_BLUECORE;
        return 0;
    }


    public String getTargetName() {

        if (target==FIRMWARE_TYPE_NEC)
            return necTargetLabel;

        if (target==FIRMWARE_TYPE_CSR_BLUECORE)
            return bcTargetLabel;

        return "UNKNOWN";
    }

    /**
     * Reverses the packing in parseVersionNumber: 0x010305 gives 1.
     */
    public int getMajorVersionNumber() {
        return (version & 0x00ff0000) >>> 16;
    }

    public int getMinorVersionNumber() {
        return (version & 0x0000ff00) >>> 8;
    }

    public int getMicroVersionNumber() {
        return (version & 0x000000ff);
    }

    private FirmwareVersion() {}

    private FirmwareVersion(FirmwareVersion src) {
        this.hwType = src.hwType;
        this.swType = src.swType;
        this.target = src.target;
        this.version = src.version;
    }

    public int getHwType() {
        return hwType;
    }

    public int getSwType() {
        return swType;
    }

    public int getTarget() {
        return target;
    }

    public int getVersion() {
        return version;
    }

    @Override
    public String toString() {
        // Rebuilds the single-target form, for example "H12_S2_BC1.3.5". An unknown target prints
        // as "UNKNOWN".
        return "H" + hwType + "_S" + swType + "_" + getTargetName() + getMajorVersionNumber() + '.' + getMinorVersionNumber() + '.' + getMicroVersionNumber();
    }

    /**
     * All four fields must match. Lock relies on this through Vector.contains to find installed
     * targets.
     */
    @Override
    public boolean equals(Object oAnother) {
        try {
            FirmwareVersion obj = (FirmwareVersion) oAnother;
            return obj.swType==swType && obj.hwType==hwType && obj.target==target && obj.version==version;

        } catch (ClassCastException ex) {
            return false;
        }

    }
}
