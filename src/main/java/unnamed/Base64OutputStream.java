package unnamed;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public final class Base64OutputStream extends FilterOutputStream {

    private boolean encode; // /< Encoding or decoding
    private int bufferPos; // /< Current position in the buffer
    private int bufferSize; // /< Length of buffer (3 or 4)
    private byte[] buffer; // /< Buffer for holding binary data
    private boolean breakLines; // /< Break lines at 80 chars or less.
    private int lineLength; // /< Length of current output line
    private int options; // /< Record options used to create the stream.
    private byte[] decodabet;
    private boolean suspended; // /< Suspend encoding/decoding
    private byte[] B64;

    private Base64OutputStream(OutputStream out) {
        this(out, 1);
    }

    /**
     * Constructs a {@link Base64OutputStream} that encodes or decodes as data is written.
     * 
     * Valid options:
     * 
     * <pre>
     *   1: Encode as data is written; without it, decode.
     *   8: Break encoded lines at 76 characters.
     * </pre>
     * 
     * @param out
     *            the {@link java.io.OutputStream} to which data will be written.
     * @param options
     *            Specified options.
     */
    public Base64OutputStream(OutputStream out, int options) {
        super(out);
        this.breakLines = (options & 8) != 0;
        this.encode = (options & 1) != 0;
        this.bufferSize = encode ? 3 : 4;
        this.buffer = new byte[bufferSize];
        this.bufferPos = 0;
        this.lineLength = 0;
        this.suspended = false;
        this.B64 = new byte[4];
        this.options = options;
        this.decodabet = Base64Codec.getDecodabet(options);
    }

    /**
     * Writes the byte to the output stream after converting to/from Base64 notation. When decoding, whitespace
     * characters are ignored.
     * 
     * @param theByte
     *            the byte to write
     */
    @Override
    public final void write(int theByte) throws IOException {
        // Encoding suspended?
        if (suspended) {
            this.out.write(theByte);
            return;
        } // end if: supsended

        if (encode) {
            buffer[bufferPos++] = (byte) theByte;
            if (bufferPos >= bufferSize) // Enough to encode.
            {
                out.write(Base64Codec.encode3to4(B64, buffer, bufferSize, options));

                lineLength += 4;
                if (breakLines && lineLength >= 76) {
                    out.write(10);
                    lineLength = 0;
                } // end if: end of line

                bufferPos = 0;
            } // end if: enough to output
        } // end if: encoding

        else {
            // Meaningful Base64 character?
            if (decodabet[theByte & 0x7f] > -5) {
                buffer[bufferPos++] = (byte) theByte;
                if (bufferPos >= bufferSize) // Enough to output.
                {
                    int len = Base64Codec.decode4to3(buffer, 0, B64, 0, options);
                    out.write(B64, 0, len);
                    bufferPos = 0;
                } // end if: enough to output
            } // end if: meaningful base64 character
            else if (decodabet[theByte & 0x7f] != -5) {
                throw new IOException("Invalid character in Base64 data.");
            } // end else: not white space either
        } // end else: decoding
    } // end write

    /**
     * Calls {@link #write(int)} repeatedly until <var>len</var> bytes are written.
     * 
     * @param theBytes
     *            array from which to read bytes
     * @param off
     *            offset for array
     * @param len
     *            max number of bytes to read into array
     */
    @Override
    public final void write(byte[] theBytes, int off, int len) throws IOException {
        // Encoding suspended?
        if (suspended) {
            this.out.write(theBytes, off, len);
            return;
        } // end if: supsended

        for (int i = 0; i < len; i++) {
            write(theBytes[off + i]);
        } // end for: each byte written

    }

    private void flushBuffer() throws IOException {
        if (bufferPos > 0) {
            if (encode) {
                out.write(Base64Codec.encode3to4(B64, buffer, bufferPos, options));
                bufferPos = 0;
            } // end if: encoding
            else {
                throw new IOException("Base64 input not properly padded.");
            } // end else: decoding
        } // end if: buffer partially full

    }

    /**
     * Flushes the buffer and suspends encoding/decoding without closing the stream.
     */
    private void suspendEncoding() throws IOException {
        flushBuffer();
        this.suspended = true;
    } // end suspendEncoding

    /**
     * Resumes encoding of the stream.
     */
    private void resumeEncoding() {
        this.suspended = false;
    }

    /**
     * Flushes and closes the stream.
     */
    @Override
    public final void close() throws IOException {
        // 1. Ensure that pending characters are written
        flushBuffer();

        // 2. Actually close the stream
        // Base class both flushes and closes.
        super.close();

        buffer = null;
        out = null;
    } // end close

}
