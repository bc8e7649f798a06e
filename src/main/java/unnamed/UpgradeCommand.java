/*
 * Runs a firmware upgrade and waits for its result. The FirmwareBlocks header is sent as the
 * payload, UpgradeDataWriter streams the blocks, and UpgradeProgressTask follows unless cancelled.
 * The connection is then reset and retried every two seconds for up to three minutes. Once a flush
 * succeeds, lockCommand logs in again and the result is polled with the 120-second limit given to
 * the superclass.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InterruptedIOException;

import se.jalrizo.mobile.commonlock.LockException;
import se.jalrizo.mobile.commonlock.TimedOutException;

public final class UpgradeCommand extends LongRunningCommand {
    FirmwareBlocks request;
    /**
     * Read directly by UpgradeDataWriter to report progress after each block.
     */
    public ProgressListener listener;
    private LockCommand lockCommand;

    public UpgradeCommand(FirmwareBlocks request, LockCommand lockCommand) {
        super(120000L);
        this.request = request;
        this.lockCommand = lockCommand;
    }

    public final void setListener(ProgressListener listener) {
        this.listener = listener;
    }

    private void notifyProgress(int progress) {
        if (this.listener != null) {
            this.listener.onProgressChanged(progress);
        }

    }

    @Override
    protected final byte[] getPayload() throws IOException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        this.request.write(new DataOutputStream(baos));
        return baos.toByteArray();
    }

    @Override
    public final void readBody(LockCredential context, Connection connection) throws IOException {
        (new LockStatusMessage(connection.getInputStream())).verifyStatus();
        (new UpgradeDataWriter(this)).process(context, connection);
        if (!this.cancelled) {
            (new UpgradeProgressTask(this)).process(context, connection);
        }

        try {
            Thread.sleep(500L);
        } catch (InterruptedException e) {
            e.printStackTrace();
            // Interrupts restore the thread's flag and surface as InterruptedIOException, which
            // aborts the upgrade.
            Thread.currentThread().interrupt();
            throw new InterruptedIOException();
        }

        connection.reset();
        // About ninety two-second attempts fit in the 180000 ms window.
        long yield = System.currentTimeMillis() + 180000L;

        // Wait for the lock to come back after the upgrade, then log in again and poll the result
        while (!this.cancelled) {
            try {
                Thread.sleep(2000L);
            } catch (InterruptedException e) {
                e.printStackTrace();
                Thread.currentThread().interrupt();
                throw new InterruptedIOException();
            }

            if (System.currentTimeMillis() > yield) {
                throw new TimedOutException();
            }

            try {
                connection.flush();
            } catch (IOException e) {
                MessageLog.log("Retrying in two seconds...");
                // A failed flush skips the login and waits for the next attempt.
                continue;
            }

            if (this.lockCommand != null) {
                try {
                    this.lockCommand.process(context, connection);
                } catch (Exception e) {
                    MessageLog.log("Got excepetion :" + e.getMessage());
                    // After a failed login the connection is closed and the login is tried once
                    // more. An exception from that second try ends readBody.
                    connection.close();
                    this.lockCommand.process(context, connection);
                }
            }

            // Only one reconnection cycle runs, and the upgrade's outcome comes from the status
            // polls.
            this.pollUntilDone(context, connection);
            return;
        }

        throw new LockException("Upgrade cancelled.");
    }

    @Override
    public final int getType() {
        return 61;
    }
}
