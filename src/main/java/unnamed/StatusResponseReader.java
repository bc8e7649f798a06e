/*
 * Decodes a status reply into the owning StatusPoll. Byte one says whether the operation is still
 * pending, byte two whether it succeeded, and any remaining bytes form its message.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import se.jalrizo.mobile.commonlock.LockException;

public final class StatusResponseReader extends LockStatusMessage {
    private StatusPoll status;

    public StatusResponseReader(StatusPoll poll, DataInputStream stream) throws IOException {
        super(stream);
        poll.failures = 0;
        // After four counted polls without a full reply, the payload is drained so the stream
        // stays aligned, and the reply's status code is thrown.
        if (poll.attempts >= 4){
            this.pending = true;
            poll.attempts = 0;
            stream.readFully(new byte[this.payloadLength]);
            throw new LockException(super.statusCode);
        }
        this.pending = true;
        // A payload of fewer than two bytes counts as still pending, with message "1".
        if (this.payloadLength < 2 && poll.attempts < 4) {
            poll.pending = true;
            poll.success = false;
            poll.message = "1";
            DebugLog.log("Empty status response!");
        } else {
            poll.attempts = 0;
            poll.pending = stream.read() == 1;
            poll.success = stream.read() == 1;
            DebugLog.log("operationSucceeded: " + poll.success);
            if (this.payloadLength > 2) {
                DebugLog.log("Status response > 2, " + this.payloadLength);
                // A 5-byte payload leaves three bytes of message text.
                byte[] bytes = new byte[this.payloadLength - 2];
                stream.readFully(bytes);
                poll.message = new String(bytes);
            } else {
                poll.message = null;
            }
        }

    }
}
