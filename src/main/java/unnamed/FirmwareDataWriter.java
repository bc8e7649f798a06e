/*
 * Streams the parent's firmware image one block per packet and checks a status reply after each
 * block. After every block it reports progress in thousandths, and it stops early once the parent
 * is cancelled.
 */
package unnamed;

import java.io.DataOutputStream;
import java.io.IOException;

public final class FirmwareDataWriter extends AbstractCommand {
    private BlockReader segments;
    private FirmwareUpgradeCommand parent;

    public FirmwareDataWriter(FirmwareUpgradeCommand parent){
        this.parent = parent;
    }

    @Override
    public final void process(LockCredential context, Connection connection) throws IOException {
        segments = (BlockReader) this.parent.request.blocks();
        while (segments.hasMoreElements() && !parent.cancelled){
            connection.send(this);
            LockStatusMessage resp = new LockStatusMessage(connection.getInputStream());
            resp.verifyStatus();
            FirmwareUpgradeCommand command = this.parent;
            // Progress is in thousandths, so 512 of 2048 bytes read gives 250.
            int progress = segments.bytesRead * 1000 / parent.request.totalSize;
            if (command.listener != null) {
                command.listener.onProgressChanged(progress);
            }
        }
    }

    public final int getType() {
        return 62;
    }

    public final void writePayload(DataOutputStream out) throws IOException {
        int offset = segments.bytesRead;
        byte[] segment = segments.nextBlock();
        int size = segment.length;
        // The length counts the 4-byte offset and 2-byte size plus a full block, because short
        // blocks are padded below.
        out.writeInt(segments.blockSize+6);
        out.writeInt(offset);
        out.writeShort(size);
        out.write(segment, 0, size);
        // With a block size of 128 and a final block of 100 bytes, 28 bytes of 0xFF follow, so
        // each packet has the same length.
        if(size < segments.blockSize){
            byte[] pad = new byte[segments.blockSize -size];
            for(int i=0; i<pad.length; i++){
                pad[i] = (byte)0xff;
            }
            out.write(pad);
        }
    }
}
