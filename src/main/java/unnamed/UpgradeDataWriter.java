/*
 * Sends the parent's firmware blocks one packet at a time and verifies a status reply after each.
 * After every block it passes progress in thousandths to the parent's listener, and a cancel stops
 * it before the next block.
 */
package unnamed;

import java.io.DataOutputStream;
import java.io.IOException;

public final class UpgradeDataWriter extends AbstractCommand {
    private BlockReader segments;
    private UpgradeCommand parent;

    public UpgradeDataWriter(UpgradeCommand command) {
        this.parent = command;
    }

    @Override
    public final void process(LockCredential context, Connection connection) throws IOException {
        this.segments = (BlockReader) this.parent.request.blocks();

        while (this.segments.hasMoreElements() && !this.parent.cancelled) {
            connection.send(this);
            (new LockStatusMessage(connection.getInputStream())).verifyStatus();
            UpgradeCommand command = this.parent;
            // For example, 1024 of 4096 bytes read reports 250.
            int progress = this.segments.bytesRead * 1000 / this.parent.request.totalSize;
            if (command.listener != null) {
                command.listener.onProgressChanged(progress);
            }
        }

    }

    @Override
    public final int getType() {
        return 62;
    }

    @Override
    public final void writePayload(DataOutputStream out) throws IOException {
        // The offset is taken before nextBlock() is called. The length field covers the 4-byte
        // offset, the 2-byte size and a full block.
        int offset = this.segments.bytesRead;
        byte[] data = this.segments.nextBlock();
        int length = data.length;
        out.writeInt(this.segments.blockSize + 6);
        out.writeInt(offset);
        out.writeShort(length);
        out.write(data, 0, length);
        if (length < this.segments.blockSize) {
            byte[] padding = new byte[this.segments.blockSize - length];

            for (int i = 0; i < padding.length; ++i) {
                // A short final block is padded to blockSize with bytes of -1, that is 0xFF, so
                // every packet has the same size.
                padding[i] = -1;
            }

            out.write(padding);
        }

    }
}
