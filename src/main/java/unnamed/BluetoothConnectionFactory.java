/*
 * Creates BluetoothLockConnection objects for a lock address. Each open method builds the
 * connection, and the constructor connects at once, so the caller gets a connected object or an
 * exception. singleAttempt picks connectOnce or connectWithRetry. reset() has nothing to clear
 * here.
 */
package unnamed;

import java.io.IOException;

public final class BluetoothConnectionFactory extends ConnectionFactory {

    public BluetoothConnectionFactory() {
    }

    @Override
    public final Connection openConnection(String address, boolean singleAttempt) throws IOException {
        return new BluetoothLockConnection(address, singleAttempt);
    }

    @Override
    public final Connection openConnectionWithTimeout(String address, int timeout, boolean singleAttempt) throws IOException {
        return new BluetoothLockConnection(address, timeout, singleAttempt);
    }

    @Override
    public final Connection openConnectionWithTimeouts(String address, int timeout, int buffersize,
                                                       boolean singleAttempt) throws IOException {
        return new BluetoothLockConnection(address, timeout, buffersize, singleAttempt);
    }

    @Override
    public final void reset() {
    }
}
