/*
 * Holds a lock credential's validity window, device address and key, and digests data keyed with
 * that key.
 */
package unnamed;

import java.util.Date;

/** Credentials for a lock connection: validity period, device address and key. */
public class LockCredential {
	public Date validFrom;
	public Date validUntil;
	public String deviceAddress;
	public byte[] key;

	public LockCredential(Date validFrom, Date validUntil,
			String deviceAddress, byte[] key) {
		this.validFrom = validFrom;
		this.validUntil = validUntil;
		this.deviceAddress = deviceAddress;
		this.key = key;
	}

	public final Date getValidUntil() {
		return this.validUntil;
	}

	public final String getDeviceAddress() {
		return this.deviceAddress;
	}

	public final Date getValidFrom() {
		return this.validFrom;
	}

	/**
	 * The digest covers the key bytes followed by data; a new DigestWriter per call means calls
	 * share no state.
	 */
	public byte[] computeDigest(byte[] data) {
		DigestWriter digest = new DigestWriter();
		byte[] result = new byte[DigestWriter.length()];
		digest.update(this.key, 0, this.key.length);
		digest.update(data, 0, data.length);
		digest.doFinal(result, 0);
		return result;
	}

	/**
	 * The window is half-open: validFrom counts as valid and validUntil does not.
	 */
	public final boolean isValidAt(Date date) {
		return date.getTime() >= this.validFrom.getTime() && date.getTime() < this.validUntil.getTime();
	}

	/**
	 * Checks only the upper bound and ignores validFrom.
	 */
	public final boolean isBeforeValidUntil(Date date) {
		long time = date.getTime();
		long until = this.validUntil.getTime();
		return time < until;
	}

	/**
	 * Returns the stored array itself, so changes made to it alter later digests.
	 */
	public final byte[] getKey() {
		return this.key;
	}
}
