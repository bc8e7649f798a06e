/*
 * Failure codes are the LockException's own code, -1 for an IOException and -2 for any other
 * exception. Callbacks fire before the finally block runs. That block resets the connection and,
 * for command types 40 and 41, reports a battery event to the session manager.
 */
package unnamed;

import java.io.IOException;

import se.jalrizo.mobile.commonlock.LockException;
import se.jalrizo.mobile.lock.Lock;

/**
 * Worker for asynchronous lock and unlock operations. Opens the connection to
 * the lock, runs the command and invokes the appropriate callback methods.
 */
public final class LockOperationTask implements Runnable {
	private Lock lock;
	private boolean viaService;
	private ServerAuth ownership;
	private AbstractCommand connection;
	private int opCode;
	private LockOperationCallback callback;
	private SessionManager ctx;

	public LockOperationTask(Lock thisLock, boolean viaService, ServerAuth auth,
			AbstractCommand lockConn, int opCode, LockOperationCallback callback, SessionManager sessionManager) {
		this.lock = thisLock;
		this.viaService = viaService;
		this.ownership = auth;
		this.connection = lockConn;
		this.opCode = opCode;
		this.callback = callback;
		this.ctx = sessionManager;
	}

	@Override
	public final void run() {
		// 1 once the operation has failed
		int failed = 0;
		// Set just before onSuccess so that an exception thrown by that callback is not reported
		// as a failed operation.
		boolean succeeded = false;
		LockCredential credential = this.lock.tbdn();

		Connection conn = null;
		try {
			DebugLog.log("Performing  on " + credential.getDeviceAddress());
			// Via the service, the command is wrapped in a LockCommand with the ServerAuth and
			// sent on a shared connection; otherwise it runs directly on a connection from
			// Lock.readConfiguration.
			if (this.viaService) {
				conn = SharedStateHolder.getShared().openConnection(credential.getDeviceAddress(), false);
				LockCommand cmd = new LockCommand(credential, this.ownership, this.connection, this.opCode);
				cmd.process(credential, conn);
			} else {
				conn = Lock.readConfiguration(credential);
				this.connection.process(credential, conn);
			}
			DebugLog.log("Succeeded.");
			// Battery state is read from the command on every outcome, before the callback runs.
			this.lock.applyBatteryState(this.connection);
			succeeded = true;
			this.callback.onSuccess(this.lock);
		} catch (LockException e) {
			failed = 1;
			this.lock.applyBatteryState(this.connection);
			this.callback.onFailure(this.lock, e.getCode());
		} catch (IOException e) {
			failed = 1;
			this.lock.applyBatteryState(this.connection);
			this.callback.onFailure(this.lock, -1);
		} catch (Exception e) {
			// Returning here still runs the finally block, so the connection is reset and the
			// battery event is sent with failed still 0.
			if (succeeded) {
				DebugLog.log("Success callback threw: " + e);
				return;
			}
			failed = 1;
			this.lock.applyBatteryState(this.connection);
			this.callback.onFailure(this.lock, -2);
		} finally {
			if (conn != null) {
				conn.reset();
			}

			// Type 40 reports event kind 0 and type 41 reports kind 1, each with the failed flag;
			// a failed type 41 command reports (1, 1). Other types report nothing.
			switch(this.connection.getType()) {
				case 40:
					this.lock.reportBatteryEvent(0, failed, this.ctx);
					break;
				case 41:
					this.lock.reportBatteryEvent(1, failed, this.ctx);
			}
		}

	}
}
