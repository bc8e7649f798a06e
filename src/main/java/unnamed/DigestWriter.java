package unnamed;

import java.io.ByteArrayOutputStream;

/**
 * Digest used to authenticate to a classic lock: the first length() bytes of SHA-256 over
 * everything written, the same function the BLE path answers its challenge with
 * (LockUtils.sha256).
 */
public final class DigestWriter {
    private static final int DIGEST_LENGTH = 16;
    private final ByteArrayOutputStream data = new ByteArrayOutputStream();

    public static int length() {
        return DIGEST_LENGTH;
    }

    public void update(byte[] bytes, int offset, int count) {
        data.write(bytes, offset, count);
    }

    /** Adds the low 8 bits of value. */
    public void updateByte(int value) {
        data.write(value);
    }

    /** Writes length() bytes to out at offset and starts over. */
    public void doFinal(byte[] out, int offset) {
        byte[] input = data.toByteArray();
        Sha256Digest digest = new Sha256Digest();
        digest.update(input, 0, input.length);
        digest.finish();
        // The first four words are the first 16 hash bytes.
        BigEndianInts.intToBigEndian(digest.stateA, out, offset);
        BigEndianInts.intToBigEndian(digest.stateB, out, offset + 4);
        BigEndianInts.intToBigEndian(digest.stateC, out, offset + 8);
        BigEndianInts.intToBigEndian(digest.stateD, out, offset + 12);
        data.reset();
    }
}
