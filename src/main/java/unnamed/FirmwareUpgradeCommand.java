/*
 * Runs a firmware upgrade in four stages. The FirmwareBlocks header goes out as this command's
 * payload and the lock's status is checked. FirmwareDataWriter then streams the blocks, and
 * FirmwareProgressTask follows. After a short pause the connection is reset and flushed every two
 * seconds until a flush succeeds, the three-minute limit passes or the command is cancelled.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import se.jalrizo.mobile.commonlock.LockException;
import se.jalrizo.mobile.commonlock.TimedOutException;

public final class FirmwareUpgradeCommand extends LongRunningCommand {
    /**
     * Package-private so FirmwareDataWriter can read the block reader and the total size.
     */
    FirmwareBlocks request;
    private LockCommand lockCommand;

    /**
     * Read directly by FirmwareDataWriter to report progress after each block.
     */
    ProgressListener listener;

    private FirmwareUpgradeCommand(FirmwareBlocks request, LockCommand lockCommand){
        super(120000L);
        this.request = request;
    }

    private void bindListener(ProgressListener listener){
        this.listener = listener;
    }

    private void notifyProgress(int percent) {
        if (this.listener != null) {
            this.listener.onProgressChanged(percent);
        }
    }

    @Override
    protected final byte[] getPayload() throws IOException {
        ByteArrayOutputStream bao = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(bao);
        request.write(dos);
        return bao.toByteArray();
    }

    @Override
    public final void readBody(LockCredential context, Connection connection) throws IOException {
        LockStatusMessage resp = new LockStatusMessage(connection.getInputStream());
        resp.verifyStatus();
        FirmwareDataWriter dw = new FirmwareDataWriter(this);
        dw.process(context, connection);

        // A cancel during streaming skips the progress task, and the retry loop below then ends
        // with "Upgrade cancelled."
        if (!cancelled) {
            FirmwareProgressTask pt = new FirmwareProgressTask(this);
            pt.process(context, connection);
        }

        try {
            Thread.sleep(500L);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        connection.reset();

        long now = System.currentTimeMillis();
        // The deadline counts from after the reset, which allows roughly ninety two-second
        // attempts.
        long yield = now + 180000L;

        while(true){
            if(cancelled){
                break;
            }
            try {
                Thread.sleep(2000L);
            } catch (InterruptedException e) {
                e.printStackTrace();
                // An interrupt restores the flag and leaves the loop, so it also ends in the
                // "Upgrade cancelled." exception.
                Thread.currentThread().interrupt();
                break;
            }

            now = System.currentTimeMillis();
            if (now > yield) {
                throw new TimedOutException();
            }

            try {
                connection.flush();
                return;
            } catch (IOException e) {
                MessageLog.log("Retrying in two seconds...");
            }
        }
        throw new LockException("Upgrade cancelled.");
    }

    @Override
    public final int getType(){
        return 61;
    }
}
