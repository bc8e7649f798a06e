/*
 * A lock error carried as an IOException with an integer code. Building it from a message alone
 * sets the code to -1.
 */
package se.jalrizo.mobile.lock;

import java.io.IOException;
import java.util.Date;

public class LockException extends IOException {
	private static final long serialVersionUID = 1L;
	public static final int LOCKEXCEPTION_HARDWARE_UNAVAILABLE = 1;
	int exceptionCode;
	Date lockDate;

	public LockException(int code) {
		super("Error code: " + code);
		this.exceptionCode = code;
	}

	public LockException(String msg) {
		super(msg);
		this.exceptionCode = -1;
	}

	public int getCode() {
		return this.exceptionCode;
	}
}
