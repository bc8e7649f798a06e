/*
 * Performs server-side authentication for a lock login. It builds a comma-separated key from the
 * lock address, the lock date, the user name and the Base64 lock key code, and sends that key as a
 * "TemporaryKey" list request through the dm80 proxy. It then blocks the calling thread until a
 * response or failure callback marks the request answered. The TBDN the server returns hashes the
 * lock's challenge; if none arrives, sixteen zero bytes are returned.
 */
package se.jalrizo.mobile.lock;

import java.util.Date;

import se.evvitor.sttmobile.Dm80ProxyWithDualConnections;
import se.evvitor.sttmobile.dm80.ListRequest;
import se.evvitor.sttmobile.util.Base64;
import se.evvitor.sttmobile.util.CalendarUtil;
import se.jalrizo.mobile.commonlock.TBDN;
import se.jalrizo.mobile.lock.commands.LoginCommand;
import se.jalrizo.mobile.lock.util.Log;

public class SttLoginHelper implements LoginCommand.LoginHelper {
	
	private Dm80ProxyWithDualConnections dm80;
	private String userName;
	
	public SttLoginHelper(String userName, Dm80ProxyWithDualConnections dm80) {
		this.userName = userName;
		this.dm80 = dm80;
	}
	
	@Override
	public boolean isTimeSynchronizedWithServer() {
		return true;
	}
	
	@Override
	public byte[] doServerAuthentication(final Date lockDate,
			final byte[] challengeCode, final TBDN tbdn) {
		Log.debug("Asking for server authentication.");
		
		// The callbacks run on a different thread from this method, so the answered flag and
		// notify() go through the request object's own monitor, the same one the wait below uses.
		TemporaryKeyRequest temporaryKeyRequest = new TemporaryKeyRequest(createTemporaryKeyRequestKey(tbdn, userName, lockDate)) {
			@Override
			public void onResponse(Object data) {
				if (data != null) {
					Log.debug("Received temporary lock key.");
					requestedTBDN = (TBDN) data;
					Log.debug("TBDN: " + requestedTBDN);
				}
				else
					Log.debug("Didn't receive temporary lock key.");
				
				synchronized (this) {
					answered = true;
					notify();
				}
			}
	
			@Override
			public void onFailureOrTimeout() {
				// Here answered is set before the monitor is taken, but the waiter only re-reads
				// the flag while holding that monitor, so a reply that comes before wait() starts
				// is not lost.
				answered = true;
				Log.debug("Didn't receive temporary lock key.");
				
				synchronized (this) {
					notify();
				}
			}
			
			@Override
			public String toString() {
				return "TemporaryKey";
			}
		};
		
		dm80.send(temporaryKeyRequest);
		
		// The loop re-checks answered after each wakeup, which handles spurious wakeups and
		// replies that were already delivered.
		synchronized (temporaryKeyRequest) {
			try {
				while (!temporaryKeyRequest.answered)
					temporaryKeyRequest.wait();
			} catch (InterruptedException e) {
				Log.debug("SttLoginHelper: Interrupted Exception");
				e.printStackTrace();
				// The interrupt flag is restored and execution falls through, so requestedTBDN may
				// still be null.
				Thread.currentThread().interrupt();
			}
		}
		
		// A missing TBDN, whether from a timeout, a null reply or an interrupt, yields new
		// byte[16], which is all zeros.
		return temporaryKeyRequest.requestedTBDN != null ? temporaryKeyRequest.requestedTBDN.hash(challengeCode) : new byte[16];
	}
	
	private String createTemporaryKeyRequestKey(TBDN tbdn, String username, Date date) {
		StringBuffer buf = new StringBuffer();
		
		// Colons are stripped, so "AA:BB" becomes "AABB".
		buf.append(tbdn.lockAddress().replace(":", ""));
		buf.append(',');
		buf.append(CalendarUtil.getDateTimeString(date));
		buf.append(','); 
		buf.append(username);
		buf.append(',');
		buf.append(Base64.encodeBytes(tbdn.lockKeyCode()));
		
		return buf.toString();
	}
	
	@Override
	public Date getDate() {
		return CalendarUtil.getTime();
	}
	
	public class TemporaryKeyRequest extends ListRequest {
		TBDN requestedTBDN;
		boolean answered;
		
		public TemporaryKeyRequest(String key) {
			super("TemporaryKey", key, "");
		}
	}

}
