/*
 * Opens a session with the lock for one credential and can carry a chained command in the same
 * packet. The payload holds the credential's window and the current time, and the lock answers
 * with its date and a challenge. If the lock's date falls outside the window, mode 0 fails and any
 * other mode resends this command with a server-authenticated temporary period. The challenge's
 * digest then goes out as an EncryptedPayload, whose reply is read by the chained command or by
 * the payload itself.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Calendar;
import java.util.Date;

import se.jalrizo.mobile.commonlock.LockException;
import se.jalrizo.mobile.commonlock.TimedOutException;

public final class LockCommand extends AbstractCommand {
    /**
     * When true, the connection is reset once readBody ends, whether it succeeded or threw.
     */
    private boolean releaseSession = true;
    /**
     * Mode 0 fails on a lock date outside the window, while any other value tries a temporary
     * period.
     */
    private int mode = 1;
    ServerAuth auth;
    private LockCredential context;
    private AbstractCommand next;

    public LockCommand(LockCredential context, ServerAuth auth, AbstractCommand next, int mode) {
        this.auth = auth;
        this.context = context;
        this.next = next;
        this.mode = mode;
    }

    /**
     * Leaves mode at 1, while the other public constructor leaves releaseSession true.
     */
    public LockCommand(LockCredential context, ServerAuth auth, AbstractCommand next, boolean releaseSession) {
        this.auth = auth;
        this.context = context;
        this.next = next;
        this.releaseSession = releaseSession;
    }

    private LockCommand(LockCredential context, ServerAuth auth) {
        this(context, auth, null, true);
    }

    @Override
    public final void readBody(LockCredential context, Connection connection) throws LockException {
        try {
            LockDateResponse response = new LockDateResponse(this, connection.getInputStream());

            DebugLog.log("Lock date: " + response.date.toString());
            Date lockDate = response.date;

            // An expired credential, checked against ServerAuth.now(), fails with code 71 before
            // the lock date is looked at.
            boolean isBeforeValid = context.isBeforeValidUntil(this.auth.now());
            if (!isBeforeValid) {
                throw new LockException(71);
            }
            if (context.isBeforeValidUntil(this.auth.now())) {
                Date lockTime = response.date;
                // The window is half-open: a lock date equal to validFrom passes, and one equal to
                // validUntil does not.
                isBeforeValid = !(lockTime.getTime() < context.validFrom.getTime() || lockTime.getTime() >= context.validUntil.getTime());

                if (!isBeforeValid) {
                    if (this.mode == 0) {
                        if (this.releaseSession) {
                            connection.reset();
                        }

                        throw new LockException(70);
                    }

                    // The temporary period starts at the lock's date and lasts 900000 ms. A lock
                    // date of 10:00:00 therefore gives 10:00:00 to 10:15:00.
                    DebugLog.log("Trying temporary key period.");
                    // The temporary period also replaces this command's own credential, so the resent payload uses it
                    context = this.context = new TemporaryKeyContext(this, lockDate, new Date(lockDate.getTime() + 900000L), context.deviceAddress, context.key, lockDate);
                    if (context.validFrom == null) {
                        throw new LockException(71);
                    }

                    // The resent payload is built from the new credential, and its date response
                    // replaces the first one.
                    connection.send(this);
                    response = new LockDateResponse(this, connection.getInputStream());
                }
            }

            response.verifyStatus();

            // For a TemporaryKeyContext this call waits on ServerAuth until the server answers.
            byte[] cmdId = context.computeDigest(response.data);
            EncryptedPayload ep = new EncryptedPayload(this, cmdId);
            connection.send(ep);

            // The chained command was written into the same packet by write and is flagged with 1
            // by getFlags, so it reads the reply in place of the payload.
            if (this.next == null) {
                ep.readBody(context, connection);
            } else {
                this.next.readBody(context, connection);
            }
        } catch (TimedOutException e) {
            e.printStackTrace();
            throw new LockException(135);
        } catch (LockException e) {
            e.printStackTrace();
            throw e;
        } catch (IOException e) {
            MessageLog.log("Unsuccessful, returns. Statuskod = 120 exception=" + e.getMessage());
            e.printStackTrace();
            throw new LockException(120);
        } finally {
            if (this.releaseSession) {
                connection.reset();
            }
        }

    }

    @Override
    public final void write(DataOutputStream out)
            throws IOException {
        super.write(out);
        if (this.next != null) {
            this.next.write(out);
        }
    }

    @Override
    public final int getType() {
        return 10;
    }

    @Override
    protected final byte[] getPayload()
            throws IOException {
        // Three six-byte dates plus a trailing 1 make a 19-byte payload.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        writeDate(this.context.validFrom, baos);
        writeDate(this.context.validUntil, baos);
        writeDate(this.auth.now(), baos);
        baos.write(1);
        return baos.toByteArray();
    }

    @Override
    protected final int getFlags() {
        int flags = this.next == null ? 0 : 1;
        return flags;
    }

    private static void writeDate(Date date, OutputStream os)
            throws IOException {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        // Years are written as offsets from 2000, and months run 1 to 12 because Calendar counts
        // them from 0. OutputStream.write keeps only the low eight bits of each value.
        int year = cal.get(Calendar.YEAR) - 2000;
        int month = cal.get(Calendar.MONTH);
        int day = cal.get(Calendar.DAY_OF_MONTH);
        int hour = cal.get(Calendar.HOUR_OF_DAY);
        int minute = cal.get(Calendar.MINUTE);
        int second = cal.get(Calendar.SECOND);

        os.write(year);
        os.write(month + 1);
        os.write(day);
        os.write(hour);
        os.write(minute);
        os.write(second);
    }

    private Packet getAuth() {
        return this.next;
    }

    private LockCredential getContext() {
        return this.context;
    }
}
