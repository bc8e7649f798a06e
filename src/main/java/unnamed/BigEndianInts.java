package unnamed;

/**
 * Converts between ints and four big-endian bytes.
 */
public final class BigEndianInts {
    private BigEndianInts() {
    }

    public static void intToBigEndian(int value, byte[] out, int offset) {
        out[offset] = (byte) (value >>> 24);
        out[offset + 1] = (byte) (value >>> 16);
        out[offset + 2] = (byte) (value >>> 8);
        out[offset + 3] = (byte) value;
    }

    static int bigEndianToInt(byte[] in, int offset) {
        return (in[offset] & 255) << 24 | (in[offset + 1] & 255) << 16 | (in[offset + 2] & 255) << 8 | (in[offset + 3] & 255);
    }
}
