/*
 * Handles the delayed inactivity message that SocketClient posts after each received message. When
 * code 900 arrives and the client is still running, it logs and disconnects; any other code goes
 * to the default Handler behaviour.
 */
package unnamed;

import android.os.Handler;
import android.os.Message;

final class InactivityHandler extends Handler {
    final private SocketClient owner;

    InactivityHandler(SocketClient client) {
        this.owner = client;
    }

    public final void handleMessage(Message msg) {
        switch(msg.what) {
            case 900:
                // A disconnect may already have set stopped, so a late message is ignored.
                if(!this.owner.stopped) {
                    this.owner.logger.log("Disconnecting due to inactivity.");
                    this.owner.disconnect();
                }
                break;
            default:
                super.handleMessage(msg);
        }

    }
}
