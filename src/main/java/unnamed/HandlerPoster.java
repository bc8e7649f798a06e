/*
 * Posts the owner's monitorTask to the owner's handler from a separate thread.
 */
package unnamed;

final class HandlerPoster extends Thread {

    private AlarmMonitor owner;

    HandlerPoster(AlarmMonitor owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        owner.handler.post(owner.monitorTask);
    }

}
