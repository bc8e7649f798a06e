package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Class used for reading a whole stream into memory
 *
 */
public final class StreamReader {
    //initialise variables
    private InputStream socketReader;
    private ByteArrayOutputStream stringBuffer;

    //Constructs a stringBuffer in which the sockets streams are read into
    private StreamReader(InputStream socketReader) {
        this.stringBuffer = new ByteArrayOutputStream();
        this.socketReader = socketReader;

        // The whole stream is read here in the constructor. An IOException ends reading quietly,
        // and any bytes that arrived before it are kept.
        try {
            readInput(); //read the inputstream from socket
        }
        catch (IOException e) {
        }
    }

    //method to read message in chunks
    private int readInput() throws IOException {
        byte[] buffer = new byte[256];
        int totalRead = 0;

        while (true) {
            // This blocks until data arrives; only -1, the end of the stream, leaves the loop.
            int bytesRead = this.socketReader.read(buffer);

            if (-1 == bytesRead)
                break;
            totalRead += 256;

            this.stringBuffer.write(buffer, 0, bytesRead);
        }

        return totalRead;
    }

    //method to create an input stream
    public final InputStream toInputStream() {
        // Each call returns a new stream over a copy of the buffered bytes, so the data can be
        // read more than once.
        return new ByteArrayInputStream(this.stringBuffer.toByteArray());
    }


}
