/*
 * Parses firmware version strings of the form H<hw>_S<sw>_<target><version>, which may repeat the
 * last part, into value objects. There is one object per target part, and all of them share the
 * hardware and software type. A version is packed into one int with major in bits 16 to 23, minor
 * in 8 to 15 and micro in 0 to 7. The getters unpack it, and toString rebuilds the single-target
 * text. Bad input surfaces as IllegalArgumentException.
 */
package se.jalrizo.mobile.lock;

import java.io.Serializable;

import unnamed.RegistrationScheduler;

public class FirmwareVersion implements Serializable {

	private static final long serialVersionUID = -6686672400881443749L;
	public static final int FIRMWARE_TYPE_NEC = 1;
	public static final int FIRMWARE_TYPE_CSR_BLUECORE = 2;
	private static final String NEC_NAME = "NEC";
	private static final String BC_NAME = "BC";

	// Packs "major.minor.micro" into one int, one byte per part
	private static int parseVersion(String version) {
		int val = 0;
		try {
			String[] parts = RegistrationScheduler.split(version, '.');
			// Example: "2.10.3" gives 2<<16 | 10<<8 | 3 = 134147. A missing part throws an index
			// error, which is rethrown below as IllegalArgumentException.
			val = Integer.parseInt(parts[0]) << 16 | Integer.parseInt(parts[1]) << 8;
			val |= Integer.parseInt(parts[2]);
		} catch (Exception ex) {
			throw new IllegalArgumentException("Bad version number: " + version);
		}
		return val;
	}

	private static int targetFromName(String name) {
		int t = 0;
		// Any other name maps to 0, which getTargetName shows as UNKNOWN.
		t = NEC_NAME.equals(name) ? FIRMWARE_TYPE_NEC : BC_NAME.equals(name) ? FIRMWARE_TYPE_CSR_BLUECORE : 0;
		return t;
	}

	public static FirmwareVersion parse(String versionString) {
		return parseMultiple(versionString)[0];
	}

	// Parses "H<hw>_S<sw>_<target><version>[_<target><version>...]", one result per target part
	public static FirmwareVersion[] parseMultiple(String versionString) {
		try {
			String parts[] = RegistrationScheduler.split(versionString, '_');
			// One scratch object is reused across parts and copied per part at the end of each
			// pass. A part with no digit keeps the previous part's target and version, or 0 for
			// the first part.
			FirmwareVersion fv = new FirmwareVersion();
			// substring(1) drops the first character without checking that it is H or S.
			fv.hwType = Integer.parseInt(parts[0].substring(1));
			fv.swType = Integer.parseInt(parts[1].substring(1));
			FirmwareVersion[] fvs = new FirmwareVersion[parts.length - 2];
			for (int pi = 2; pi < parts.length; pi++) {
				String devName = parts[pi];
				for (int i = 0; i < devName.length(); i++) {
					char c = devName.charAt(i);
					// The range 0x30 to 0x39 is ASCII '0' to '9', so the part is split at its
					// first digit: "NEC1.2.3" gives "NEC" and "1.2.3".
					if (c >= 0x30 && c <= 0x39) {
						String targetName = devName.substring(0, i);
						String ver = devName.substring(i);
						fv.target = targetFromName(targetName);
						fv.version = parseVersion(ver);
						break;
					}
				}
				fvs[pi - 2] = new FirmwareVersion(fv);
			}
			return fvs;
		} catch (IllegalArgumentException iae) {
			throw iae;
		} catch (Exception ex) {
			throw new IllegalArgumentException(ex.getMessage());
		}
	}

	private int hwType;
	private int swType;
	private int target;
	private int version;

	private FirmwareVersion() {
	}

	private FirmwareVersion(FirmwareVersion another) {
		hwType = another.hwType;
		swType = another.swType;
		target = another.target;
		version = another.version;
	}

	/**
	 * An object of another type causes a ClassCastException, which is swallowed, so the result is
	 * false.
	 */
	@Override
	public boolean equals(Object o) {
		boolean res = false;
		try {
			FirmwareVersion another = (FirmwareVersion) o;
			res = (another.swType == swType) && (another.hwType == hwType) && (another.target == target) && (another.version == version);
		} catch (ClassCastException cce) {
		}
		return res;
	}

	public int getHwType() {
		return hwType;
	}

	/**
	 * With version 134147 the getters return major 2, minor 10 and micro 3.
	 */
	public int getMajorVersionNumber() {
		return (version >>> 16) & 0xFF;
	}

	public int getMicroVersionNumber() {
		return (version) & 0xFF;
	}

	public int getMinorVersionNumber() {
		return (version >>> 8) & 0xFF;
	}

	public int getSwType() {
		return swType;
	}

	public int getTarget() {
		return target;
	}

	public String getTargetName() {
		return (target == FIRMWARE_TYPE_NEC) ? NEC_NAME : (target == FIRMWARE_TYPE_CSR_BLUECORE) ? BC_NAME : "UNKNOWN";
	}

	public int getVersion() {
		return version;
	}

	@Override
	public String toString() {
		// Example output: "H1_S2_NEC2.10.3".
		StringBuffer sb = new StringBuffer();
		sb.append('H').append(hwType).append('_').append('S').append(swType).append('_');
		sb.append(getTargetName());
		sb.append(getMajorVersionNumber()).append('.');
		sb.append(getMinorVersionNumber()).append('.');
		sb.append(getMicroVersionNumber());
		return sb.toString();
	}

}
