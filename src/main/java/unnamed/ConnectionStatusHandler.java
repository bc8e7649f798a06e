/*
 * Handler on a given looper that, for each message, asks ConnectionStatusService to send its
 * connection status and then stops the service with the start id carried in arg1.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.io.IOException;

import se.evvitor.sttmobile.service.ConnectionStatusService;

/**
 * Writes the connection status for the service and then stops it.
 */
public final class ConnectionStatusHandler extends Handler {

	
	public ConnectionStatusHandler(ConnectionStatusService connectionStatusService, Looper looper) {
		super(looper);
		service = connectionStatusService;
	}
	
	private ConnectionStatusService service;

	public void handleMessage(Message msg) {
		try {
			ConnectionStatusService.sendConnectionStatus(service);
		} catch (Exception e) {
			// A failure is only logged, so the service is still stopped below.
			MessageLog.log("Could not create connection status file: " + e);
		}
		service.stopSelf(msg.arg1);
	}
	

}
