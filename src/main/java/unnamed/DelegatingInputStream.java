package unnamed;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads from another stream; subclasses replace read to decode what comes from the delegate.
 */
public class DelegatingInputStream extends InputStream {
    protected InputStream delegate;

    public DelegatingInputStream(InputStream delegate) {
        this.delegate = delegate;
    }

    @Override
    public int read() throws IOException {
        return delegate.read();
    }

    @Override
    public int available() throws IOException {
        return delegate.available();
    }

    @Override
    public void close() throws IOException {
        delegate.close();
    }
}
