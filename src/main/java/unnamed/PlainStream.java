package unnamed;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Undoes the scrambling of CipherMessage.encode on an incoming frame body: the first two bytes
 * carry the start key (high and low nibble), every following byte is XORed with the next key of
 * the key stream.
 */
public final class PlainStream extends FilterInputStream {
    private int key = -1;

    public PlainStream(InputStream in) {
        super(in);
    }

    @Override
    public final int read() throws IOException {
        if (key < 0) {
            int high = in.read();
            int low = in.read();
            if (high < 0 || low < 0) {
                return -1;
            }
            key = (high << 4) + low;
        }
        int b = in.read();
        if (b < 0) {
            return -1;
        }
        key = CipherMessage.scrambleKey(key);
        return (b ^ key) & 0xFF;
    }

    @Override
    public final int read(byte[] data, int offset, int length) throws IOException {
        int i;
        for (i = 0; i < length; i++) {
            int b = read();
            if (b < 0) {
                return i == 0 ? -1 : i;
            }
            data[offset + i] = (byte) b;
        }
        return i;
    }

    @Override
    public final long skip(long n) throws IOException {
        long i = 0;
        while (i < n && read() >= 0) {
            i++;
        }
        return i;
    }
}
