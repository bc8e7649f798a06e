/*
 * A timer task that calls the owning client's onResponseTimeout when a request's response wait
 * runs out.
 */
package unnamed;

import java.util.TimerTask;

final class ResponseTimeoutTask extends TimerTask {
    final private SocketClient owner;

    ResponseTimeoutTask(SocketClient socketClient) {
        this.owner = socketClient;
    }

    public final void run() {
        this.owner.onResponseTimeout();
    }
}
