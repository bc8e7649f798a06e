/*
 * Signals a timeout as a lock error with code 135.
 */
package se.jalrizo.mobile.commonlock;

import java.util.Calendar;

public class TimedOutException extends LockException {
	private static final long serialVersionUID = 1L;

	public TimedOutException() {
		super(135);
	}

	/**
	 * The text is built on each call, so it shows the time the message is read, not when the
	 * exception was thrown.
	 */
	@Override
	public String getMessage() {
		return "Timed out at " + Calendar.getInstance().getTime().toString();
	}

}
