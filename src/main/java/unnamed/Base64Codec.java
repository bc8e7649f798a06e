package unnamed;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Standard Base64 (RFC 4648 alphabet, '=' padding, no line breaks) with the block helpers that
 * Base64InputStream and Base64OutputStream use. The option bit 8 of those streams only breaks
 * lines; no option changes the alphabet.
 */
public final class Base64Codec {
    private static final byte EQUALS_SIGN = (byte) '=';
    /** Decodabet value of white space; lower values are invalid characters. */
    private static final byte WHITE_SPACE_ENC = -5;
    private static final byte EQUALS_SIGN_ENC = -1;

    private static final byte[] ALPHABET =
            "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/".getBytes();

    private static final byte[] DECODABET = new byte[128];

    static {
        for (int i = 0; i < DECODABET.length; i++) {
            DECODABET[i] = -9;
        }
        for (int i = 0; i < ALPHABET.length; i++) {
            DECODABET[ALPHABET[i]] = (byte) i;
        }
        DECODABET['\t'] = WHITE_SPACE_ENC;
        DECODABET['\n'] = WHITE_SPACE_ENC;
        DECODABET['\r'] = WHITE_SPACE_ENC;
        DECODABET[' '] = WHITE_SPACE_ENC;
        DECODABET['='] = EQUALS_SIGN_ENC;
    }

    private Base64Codec() {
    }

    public static byte[] getDecodabet(int options) {
        return DECODABET;
    }

    public static byte[] encode3to4(byte[] b4, byte[] threeBytes, int numSigBytes, int options) {
        encode3to4(threeBytes, 0, numSigBytes, b4, 0, options);
        return b4;
    }

    public static byte[] encode3to4(byte[] source, int srcOffset, int numSigBytes, byte[] destination,
            int destOffset, int options) {
        int inBuff = (numSigBytes > 0 ? ((source[srcOffset] << 24) >>> 8) : 0)
                | (numSigBytes > 1 ? ((source[srcOffset + 1] << 24) >>> 16) : 0)
                | (numSigBytes > 2 ? ((source[srcOffset + 2] << 24) >>> 24) : 0);
        destination[destOffset] = ALPHABET[(inBuff >>> 18)];
        destination[destOffset + 1] = ALPHABET[(inBuff >>> 12) & 0x3f];
        destination[destOffset + 2] = numSigBytes > 1 ? ALPHABET[(inBuff >>> 6) & 0x3f] : EQUALS_SIGN;
        destination[destOffset + 3] = numSigBytes > 2 ? ALPHABET[inBuff & 0x3f] : EQUALS_SIGN;
        return destination;
    }

    /**
     * Decodes four Base64 characters into up to three bytes and returns how many were written.
     */
    public static int decode4to3(byte[] source, int srcOffset, byte[] destination, int destOffset, int options) {
        if (source[srcOffset + 2] == EQUALS_SIGN) {
            int outBuff = ((DECODABET[source[srcOffset]] & 0xFF) << 18)
                    | ((DECODABET[source[srcOffset + 1]] & 0xFF) << 12);
            destination[destOffset] = (byte) (outBuff >>> 16);
            return 1;
        } else if (source[srcOffset + 3] == EQUALS_SIGN) {
            int outBuff = ((DECODABET[source[srcOffset]] & 0xFF) << 18)
                    | ((DECODABET[source[srcOffset + 1]] & 0xFF) << 12)
                    | ((DECODABET[source[srcOffset + 2]] & 0xFF) << 6);
            destination[destOffset] = (byte) (outBuff >>> 16);
            destination[destOffset + 1] = (byte) (outBuff >>> 8);
            return 2;
        } else {
            int outBuff = ((DECODABET[source[srcOffset]] & 0xFF) << 18)
                    | ((DECODABET[source[srcOffset + 1]] & 0xFF) << 12)
                    | ((DECODABET[source[srcOffset + 2]] & 0xFF) << 6)
                    | ((DECODABET[source[srcOffset + 3]] & 0xFF));
            destination[destOffset] = (byte) (outBuff >> 16);
            destination[destOffset + 1] = (byte) (outBuff >> 8);
            destination[destOffset + 2] = (byte) (outBuff);
            return 3;
        }
    }

    public static String encode(byte[] data) {
        byte[] out = new byte[(data.length + 2) / 3 * 4];
        int e = 0;
        for (int d = 0; d < data.length; d += 3, e += 4) {
            encode3to4(data, d, Math.min(3, data.length - d), out, e, 0);
        }
        return new String(out, 0, e);
    }

    /**
     * Decodes Base64 text; white space is skipped, any other character outside the alphabet
     * throws IOException.
     */
    public static byte[] decode(String text) throws IOException {
        byte[] source = text.getBytes();
        byte[] out = new byte[source.length * 3 / 4 + 3];
        byte[] b4 = new byte[4];
        int b4Pos = 0;
        int outPos = 0;
        for (int i = 0; i < source.length; i++) {
            int c = source[i] & 0xFF;
            byte value = c < 128 ? DECODABET[c] : -9;
            if (value == WHITE_SPACE_ENC) {
                continue;
            }
            if (value < EQUALS_SIGN_ENC) {
                throw new IOException("Invalid Base64 character at " + i);
            }
            b4[b4Pos++] = (byte) c;
            if (b4Pos == 4) {
                outPos += decode4to3(b4, 0, out, outPos, 0);
                b4Pos = 0;
                if (c == EQUALS_SIGN) {
                    break;
                }
            }
        }
        byte[] result = new byte[outPos];
        System.arraycopy(out, 0, result, 0, outPos);
        return result;
    }

    public static byte[] decodeBase64(String text) throws IOException {
        return decode(text);
    }

    public static String encodeBase64(byte[] data) {
        return encode(data);
    }

    /**
     * Returns the Base64 text of a whole file.
     */
    public static String encodeFile(String path) throws IOException {
        File file = new File(path);
        byte[] data = new byte[(int) file.length()];
        InputStream in = new FileInputStream(file);
        try {
            int read = 0;
            while (read < data.length) {
                int n = in.read(data, read, data.length - read);
                if (n < 0) {
                    break;
                }
                read += n;
            }
        } finally {
            in.close();
        }
        return encode(data);
    }
}
