/*
 * Reports the outcome of a registration send back to RegistrationScheduler. Every outcome clears
 * scheduledTime so that the next sendNext may send. An ack deletes the message by id and retries
 * after shortDelay. A nack keeps the message and also retries after shortDelay, and a cancel keeps
 * it and waits longDelay.
 */
package unnamed;

import se.evvitor.sttmobile.data.RegistrationMessage;

final class RegistrationSendCallback extends RegistrationEventMessage {

	private RegistrationScheduler scheduler;
	private RegistrationMessage message;

	 RegistrationSendCallback(RegistrationScheduler scheduler, RegistrationMessage registrationMessage, RegistrationMessage loadedMessage) {
		super(registrationMessage);
		this.scheduler = scheduler;
		this.message = loadedMessage;
	}

	@Override
	public final void onAck() {
		scheduler.scheduledTime = null;
		MessageLog.log("Removing from dataBase.");
		// This is the only place a stored registration is deleted.
		scheduler.messageStore.deleteRegistration(message.id);
		scheduler.scheduleRetryAfter(scheduler.shortDelay);
		} 

	@Override
	public final void onNack() {
		scheduler.scheduledTime = null;
		MessageLog.log("Scheduling the RegistrationMessage for later.");
		scheduler.scheduleRetryAfter(scheduler.shortDelay);
		}

	@Override
	public final void onCancel() {
		scheduler.scheduledTime = null;
		MessageLog.log("ABOrt Scheduling the RegistrationMessage for later.");
		scheduler.scheduleRetryDefault();
	}
}
