/*
 * Signals lock failures as an IOException with an integer code: the int constructor stores the
 * code and puts it in the message, while the message-only constructor records -1.
 */
package se.jalrizo.mobile.commonlock;

import java.io.IOException;
import java.util.Date;

public class LockException extends IOException {

    private static final long serialVersionUID = 1L;

    public final static int LOCKEXCEPTION_HARDWARE_UNAVAILABLE = 0x1;

    Date lockDate;
    int exceptionCode;

    public int getCode() {
        return exceptionCode;
    }

    public LockException(int code) {
        super("Error code: " + code);
        exceptionCode = code;
    }

    public LockException(String message) {
        super(message);

        exceptionCode = -1;
    }
}
