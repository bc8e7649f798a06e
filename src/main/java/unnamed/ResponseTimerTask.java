/*
 * Timer task that, when it fires on the timer's thread, calls the manager's onResponseTimeout.
 */
package unnamed;

import java.util.TimerTask;

final class ResponseTimerTask extends TimerTask
{
    private ConnectionManager manager;

    ResponseTimerTask(ConnectionManager connectionManager)
    {
    	super();
        this.manager = connectionManager;
    }

    @Override
    public final void run()
    {
        manager.onResponseTimeout();
    }
}
