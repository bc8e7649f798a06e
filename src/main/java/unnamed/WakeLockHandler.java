/*
 * Handler that, for message code 400, releases the SessionManager's wake lock if it is held and
 * then drops the reference. Other codes reach only the default Handler handling.
 */
package unnamed;

import android.os.Handler;
import android.os.Message;

final class WakeLockHandler extends Handler {
	private SessionManager controller;

	WakeLockHandler(SessionManager controller2) {
		// The no-argument Handler constructor binds to the looper of the creating thread, which
		// must have one.
		super();
		this.controller = controller2;
	}

	@Override
	public final void handleMessage(Message msg) {
		
		switch (msg.what) {
		case 400:
			if (controller.wakeLock != null) {
				MessageLog.log("MSG_RELEASE_WAKE_LOCK_TEST");
				
				try {
					// isHeld guards release, which throws on a lock that is not held. Any
					// exception is logged and the reference is still cleared.
					if (controller.wakeLock.isHeld()) {
						controller.wakeLock.release();
					}
				} catch(Exception e) {
					MessageLog.log("exception: " + e);
				}
				
				controller.wakeLock = null;
			}
			break;
		}
		
		super.handleMessage(msg);
	}
}
