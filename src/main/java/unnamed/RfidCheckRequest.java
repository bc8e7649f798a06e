/*
 * Checks a fetched ServiceConsumer against an expected RFID and reports the result to a
 * ConsumerCallback. On a case-insensitive match on rfid or rfidSecond, it blanks the tags of any
 * other stored consumer holding that RFID, saves the matched consumer locally and returns it. An
 * empty tag on either side, a mismatch, an exception or a drop reports failure.
 */
package unnamed;

import android.text.TextUtils;

import se.evvitor.sttmobile.ApplicationState;
import se.evvitor.sttmobile.data.ServiceConsumer;

public final class RfidCheckRequest extends PersonByIdRequest {

	private SessionManager controller2;
	private String rfid;
	private ConsumerCallback callback;
	private String serverId;

	public RfidCheckRequest(SessionManager controller2, String entity, String rfid, String serverId, ConsumerCallback callback) {
		super(controller2, entity);
		this.rfid = rfid;
		this.serverId = serverId;
		this.callback = callback;
	}

	@Override
	public final void onResponse(Object data) {
		
		if(data != null) {
		ServiceConsumer c = (ServiceConsumer) data;
		
		try {
			 
			// The consumer's own rfid must be non-empty even when the match is on rfidSecond.
			if(!TextUtils.isEmpty(c.rfid)){
			
			if(!TextUtils.isEmpty(rfid)) {
			// Example: an expected "AB12" matches rfid "ab12". If rfid is "x", it matches only
			// when rfidSecond equals "ab12" ignoring case.
			if(c.rfid.toLowerCase().equals(rfid.toLowerCase()) || (c.rfidSecond != null && c.rfidSecond.toLowerCase().equals(rfid.toLowerCase()))) {
				
				PersonInfoStore cs = new PersonInfoStore(ApplicationState.getContext());
				//delete rfid from the other consumer
				ServiceConsumer oldConsumer = cs.consumerFromCursor(cs.findByRfid(rfid));
				
				// The stored holder of this RFID counts as a different consumer only if its
				// serverId differs. Both of its tags are blanked so the RFID stays on one
				// consumer.
				if(oldConsumer != null && !oldConsumer.serverId.equals(serverId)) {
					oldConsumer.rfid = "";
					oldConsumer.rfidSecond = "";
					cs.saveConsumer(oldConsumer);
				}
				
				cs.saveConsumer(c);
				callback.onConsumer(c);
				
			} else
				callback.onFailure();
			}	
			else
				callback.onFailure();
		}
		else
			callback.onFailure();
		
		} catch (Exception e) {
			MessageLog.logError("Rfid error", e);
			
			callback.onFailure();
		}
		}
	}

	@Override
	public final void onDropped() {
		callback.onFailure();
		
	}


}
