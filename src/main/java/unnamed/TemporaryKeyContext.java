/*
 * Credential for LockCommand's fallback period. Its digest is fetched through the owner's
 * ServerAuth with the stored baseDate, so computing it waits on the server.
 */
package unnamed;

import java.util.Date;

 final class TemporaryKeyContext extends LockCredential {
    private LockCommand owner;
    private Date baseDate;

    TemporaryKeyContext(LockCommand owner, Date validFrom, Date validUntil, String deviceAddress, byte[] key, Date baseDate) {
        super(validFrom, validUntil, deviceAddress, key);
        this.owner = owner;
        this.baseDate = baseDate;
    }

    @Override
    public final byte[] computeDigest(byte[] lockChallenge) {
        return owner.auth.authenticate(this.baseDate, lockChallenge, this);
    }
}
