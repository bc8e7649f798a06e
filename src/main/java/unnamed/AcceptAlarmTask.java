/*
 * Reject-request subclass sent when an alarm is accepted; it keeps the given event callback and
 * takes no action when dropped.
 */
package unnamed;

public final class AcceptAlarmTask extends AlarmRejectRequest {
	
	private AlarmEventCallback details;
	private Alarm alarm;

	public AcceptAlarmTask(Alarm alarmmessage, Alarm alarmmessage1, String s, AlarmEventCallback eventCallback) {
		super(alarmmessage1, s);
		details = eventCallback;
	}
	
	@Override
	public final void onDropped() { 
	}
}
