/*
 * Builds a RegisterLock post that sends the service consumer's server id as the previous person,
 * leaves the new person empty and names the current user's personnel id, then relays the server's
 * answer to a LockOperationCallback. An acknowledgement reports success with the lock; a negative
 * acknowledgement and a dropped message both report failure code 1.
 */
package unnamed;

import se.evvitor.sttmobile.data.ServiceConsumer;
import se.jalrizo.mobile.lock.Lock;
import se.evvitor.sttmobile.util.XmlWriter;

public final class ChangeLockOwnerRequest extends PostMessage {
	private Lock lock;
	private LockOperationCallback callback;
	private ServiceConsumer consumer;
	private SessionManager context;

	public ChangeLockOwnerRequest(Lock thisLock, LockOperationCallback callback, ServiceConsumer consumer, SessionManager sessionManager) {
		this.lock = thisLock;
		this.callback = callback;
		this.consumer = consumer;
		this.context = sessionManager;
	}

	@Override
	public final void onAck() {
		this.callback.onSuccess(this.lock);
	}

	@Override
	public final void onNack() {
		this.callback.onFailure(this.lock, 1);
	}

	@Override
	public final void onDropped() {
		this.callback.onFailure(this.lock, 1);
	}

	@Override
	public final String getDataXml() {
		XmlWriter message = new XmlWriter("RegisterLock");
		// Every colon is removed from the credential's device address before it is sent.
		message.addTag("DeviceAddress", this.lock.tbdn().getDeviceAddress().replaceAll("[:]", ""));
		message.addTag("PersonGuid", "");
		message.addTag("PrevPersonGUID", this.consumer.serverId);
		message.addTag("PersonnelGuid", this.context.getUser().personnelId);
		message.endTag();
		return message.toString();
	}

	@Override
	public final String toString() {
		return "RegisterLockPost";
	}

	/**
	 * The key is the full XML body, so two requests built from the same lock, consumer and user
	 * yield equal keys.
	 */
	@Override public final String computeKey() {
		return this.getDataXml();
	}
}
