/*
 * Timer task that, each time it fires, asks the manager to recheck its outgoing queue through
 * checkOutQueue.
 */
package unnamed;

import java.util.TimerTask;

final class RetryTimerTask extends TimerTask
{
    private ConnectionManager manager;

    RetryTimerTask(ConnectionManager connectionManager)
    {
    	super();
        this.manager = connectionManager;
    }

    @Override
    public final void run()
    {
        manager.checkOutQueue();
    }

	
}
