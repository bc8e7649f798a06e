/*
 * Derives credential keys by digesting a key followed by date fields or an integer with
 * DigestWriter, and can build a fixed test LockCredential. encodeRange and createTestCredential
 * feed the same byte sequence: key bytes, then six date fields of the start, then six of the end.
 * encodeInt feeds the key, then four bytes of an int. Every result is a new array sized
 * DigestWriter.length().
 */
package unnamed;

import java.util.Calendar;
import java.util.Date;

/**
 * Helpers for computing credential keys from dates and integers.
 */
public final class CredentialCodec {
	/**
	 * Key material for createTestCredential, returned by getHexDigits as the same array each time.
	 */
	private static byte[] HEX_DIGITS = new byte[]{48, 48, 48, 48, 48, 48, 48, 48, 48, 48, 48, 48, 48, 48, 48, 48};

	public CredentialCodec() {
	}

	private static byte[] encodeRange(Date from, Date until, byte[] key) {
		DigestWriter digest = new DigestWriter();
		digest.update(key, 0, key.length);
		writeDateFields(digest, from);
		writeDateFields(digest, until);
		byte[] result = new byte[DigestWriter.length()];
		digest.doFinal(result, 0);
		return result;
	}

	/**
	 * Each field goes in as one updateByte call, in year, month, day, hour, minute, second order.
	 * The year is given as its offset from 2000, and the month is moved from Calendar's 0-based
	 * form to 1-based. Calendar.getInstance uses the default time zone, so the same Date can yield
	 * different bytes in different zones.
	 */
	private static void writeDateFields(DigestWriter digest, Date date) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		digest.updateByte(calendar.get(Calendar.YEAR) - 2000);
		digest.updateByte(calendar.get(Calendar.MONTH) + 1);
		digest.updateByte(calendar.get(Calendar.DAY_OF_MONTH));
		digest.updateByte(calendar.get(Calendar.HOUR_OF_DAY));
		digest.updateByte(calendar.get(Calendar.MINUTE));
		digest.updateByte(calendar.get(Calendar.SECOND));
	}

	private static byte[] encodeInt(byte[] key, int value) {
		DigestWriter digest = new DigestWriter();
		digest.update(key, 0, key.length);
		// Bytes are fed most significant first: for 0x01020304 the four calls receive 0x01,
		// 0x0102, 0x010203 and 0x01020304.
		digest.updateByte(value >>> 24);
		digest.updateByte(value >>> 16);
		digest.updateByte(value >>> 8);
		digest.updateByte(value >>> 0);
		byte[] result = new byte[DigestWriter.length()];
		digest.doFinal(result, 0);
		return result;
	}

	private static byte[] getHexDigits() {
		return HEX_DIGITS;
	}

	/**
	 * Repeats encodeRange's steps inline with getHexDigits as the key, so the credential's key is
	 * the digest of that key and its two fixed validity dates.
	 */
	private static LockCredential createTestCredential() {
		Date from = parseDateTime("2000-01-01 00:00:01");
		Date until = parseDateTime("2020-09-27 00:00:00");
		byte[] tempPskHex = getHexDigits();
		DigestWriter digest = new DigestWriter();
		digest.update(tempPskHex, 0, tempPskHex.length);
		writeDateFields(digest, from);
		writeDateFields(digest, until);
		byte[] key = new byte[DigestWriter.length()];
		digest.doFinal(key, 0);
		return new LockCredential(from, until, "11112222", key);
	}

	/** Parses a date in the form "yyyy-MM-dd HH:mm:ss". */
	private static Date parseDateTime(String text) {
		// Fields are read at fixed character positions, so the text must match the pattern
		// exactly. A shorter string throws StringIndexOutOfBoundsException and non-digits throw
		// NumberFormatException. MILLISECOND is not set and keeps its value from the current time.
		Calendar calendar = Calendar.getInstance();
		int year = Integer.parseInt(text.substring(0, 4));
		int month = Integer.parseInt(text.substring(5, 7));
		int day = Integer.parseInt(text.substring(8, 10));
		int hour = Integer.parseInt(text.substring(11, 13));
		int minute = Integer.parseInt(text.substring(14, 16));
		int second = Integer.parseInt(text.substring(17, 19));
		calendar.set(Calendar.YEAR, year);
		calendar.set(Calendar.MONTH, month - 1);
		calendar.set(Calendar.DAY_OF_MONTH, day);
		calendar.set(Calendar.HOUR_OF_DAY, hour);
		calendar.set(Calendar.MINUTE, minute);
		calendar.set(Calendar.SECOND, second);
		return calendar.getTime();
	}
}
