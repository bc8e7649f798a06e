/*
 * Maps the outcome of a RegisterRfidMessage onto a ConsumerCallback: an ack reports success with
 * no consumer, and a drop or nack reports failure.
 */
package unnamed;

public final class ResultRequest extends RegisterRfidMessage {

	private SessionManager controller;
	private ConsumerCallback callback;

	public ResultRequest(SessionManager controller2, String entity, String keys1, String keys2, ConsumerCallback callback) {
		super(entity, keys1, keys2);
		this.callback = callback;
	}

	@Override
	public final void onAck() {
		// The ack carries no consumer, so onConsumer must accept null.
		callback.onConsumer(null);		
	}

	@Override
	public final void onDropped() {
		callback.onFailure();
	}

	@Override
	public final void onNack() {
		callback.onFailure();
	}
	
	
	
}
