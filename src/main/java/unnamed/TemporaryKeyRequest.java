/*
 * Request for a lock's temporary key. onResponse stores the received LockCredential in
 * temporaryKey, and both onResponse and onDropped notify a thread waiting on this object. A null
 * frame leaves temporaryKey unchanged.
 */
package unnamed;

public final class TemporaryKeyRequest extends LockRequestBase {
    private ServerAuth session;

    public TemporaryKeyRequest(ServerAuth session, String address) {
        super(session, address);
    }

    @Override
    public final void onResponse(Object frame) {
        if (frame != null) {
            DebugLog.log("Received temporary lock key.");

            // A frame of any other type throws ClassCastException here, before notify runs.
            temporaryKey = (LockCredential)frame;
            DebugLog.log("TBDN: " + temporaryKey);
        } else {
            DebugLog.log("Didn't receive temporary lock key.");
        }
        synchronized (this) {
            notify();
        }
    }

    @Override
    public final void onDropped() {
        DebugLog.log("Didn't receive temporary lock key.");
        synchronized (this) {
            notify();
        }
    }

    @Override
    public final String toString() {
        return "TemporaryKey";
    }
}
