/*
 * Android Handler that disconnects the manager when a message with what 400 arrives, unless the
 * manager is stopped. Any other message goes to the default handling.
 */
package unnamed;

import android.os.Handler;
import android.os.Message;

final class TimeoutHandler extends Handler
{
    private ConnectionManager manager = null;

    TimeoutHandler(ConnectionManager connectionManager)
    {
        super();
        this.manager = connectionManager;
    }
    

    @Override
    public final void handleMessage(Message message)
    {
    	switch(message.what)
    	{
	    	// MessageSender removes pending 400 messages before encoding each send, so this case
	    	// runs only when no send cancels it first.
	    	case 400:
			    if(!manager.stopped)
			    {
			    	manager.listener.log("Disconnecting due to inactivity.");
			    	manager.disconnect();
			    }
			    break;
	    	default:
	    		super.handleMessage(message);
	    		break;
    	}
    }
}
