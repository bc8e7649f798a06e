package unnamed;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

public final class Base64InputStream extends FilterInputStream {

    private boolean encode; // /< Encoding or decoding
    private int bufferPos; // /< Current position in the buffer
    private int bufferSize; // /< Length of buffer (3 or 4)
    private boolean breakLines; // /< Break lines at less than 80 characters
    private int lineLength;
    private int options; // /< Record options used to create the stream.
    private byte[] buffer; // /< Holds converted data for read
    private int decodedCount; // /< Count of characters in the buffer
    // private arrays
    private byte[] decodabet;

    private Base64InputStream(InputStream in) {
        this(in, 0);
    }

    /**
     * Constructs a {@link Base64InputStream} that encodes or decodes as data is read.
     * 
     * Valid options:
     * 
     * <pre>
     *   1: Encode as data is read; without it, decode.
     *   8: Break encoded lines at 76 characters.
     * </pre>
     * 
     * <p>
     * 输入流in实现了InputStream类的所有的方法，也就是具备了read的所有方法。同样我们的Base64InputStream类也具备了
     * InputStream的所有方法。
     * 
     * @param in
     *            the {@link java.io.InputStream} from which to read data.
     * @param options
     *            Specified options
     */
    public Base64InputStream(InputStream in, int options) {
        super(in);
        this.options = options;
        this.breakLines = (options & 8) > 0;
        this.encode = (options & 1) > 0;
        this.bufferSize = encode ? 4 : 3;
        this.buffer = new byte[bufferSize];
        this.bufferPos = -1;
        this.lineLength = 0;
        this.decodabet = Base64Codec.getDecodabet(options);
    }

    @Override
    public final int read() throws IOException {
        // Do we need to get data?
        if (bufferPos < 0) {
            if (encode) {
                byte[] b3 = new byte[3];
                int numBinaryBytes = 0;
                for (int i = 0; i < 3; i++) {
                    int b = in.read();

                    // If end of stream, b is -1.
                    if (b >= 0) {
                        b3[i] = (byte) b;
                        numBinaryBytes++;
                    } else {
                        break; // out of for loop
                    } // end else: end of stream
                } // end for: each needed input byte

                if (numBinaryBytes > 0) {
                    Base64Codec.encode3to4(b3, 0, numBinaryBytes, buffer, 0, options);
                    bufferPos = 0;
                    decodedCount = 4;
                } else {
                    return -1; // Must be end of stream
                } // end else
            }
            // end if: encode
            else {
                // Else decoding
                byte[] b4 = new byte[4];
                int i = 0;
                for (i = 0; i < 4; i++) {
                    // Read four "meaningful" bytes:
                    int b = 0;
                    do {
                        b = in.read();
                    } while (b >= 0 && decodabet[b & 0x7f] <= -5);

                    if (b < 0)
                        break; // Reads a -1 if end of stream

                    b4[i] = (byte) b;
                } // end for: each needed input byte

                if (i == 4) {
                    decodedCount = Base64Codec.decode4to3(b4, 0, buffer, 0, options);
                    bufferPos = 0;
                } else if (i == 0) {
                    return -1;
                } else {
                    // Must have broken out from above.
                    throw new IOException("Improperly padded Base64 input.");
                } // end
            } // end else: decode
        } // end if: get data

        // Got data?
        if (bufferPos >= 0) {
            // End of relevant data?
            if (bufferPos >= decodedCount) {
                return -1;
            } else {
                if (encode && breakLines && lineLength >= 76) {
                    lineLength = 0;
                    return '\n';
                } else {
                    lineLength++;

                    int b = buffer[bufferPos++];

                    if (bufferPos >= bufferSize) {
                        bufferPos = -1;
                    } // end if: end of output buffer

                    // This is how you "cast" a byte that's intended to be
                    // unsigned.
                    return b & 0xFF;
                } // end else
            } // end else
        } // end if

        throw new IOException("Error in Base64 code reading stream.");
    } // end read

    /**
     * Calls {@link #read()} repeatedly until the end of stream is reached or <var>len</var> bytes are read. Returns
     * number of bytes read into array or -1 if end of stream is encountered.
     * 
     * @param dest
     *            array to hold values
     * @param off
     *            offset for array
     * @param len
     *            max number of bytes to read into array
     */
    @Override
    public final int read(byte[] dest, int off, int len) throws IOException {

        int i;
        int b;
        for (i = 0; i < len; i++) {
            b = read();

            if (b >= 0) {
                dest[off + i] = (byte) b;
            } else if (i == 0) {
                return -1;
            } else {
                break; // Out of 'for' loop
            } // Out of 'for' loop
        } // end for: each byte read
        return i;
    } // end read

}
