package unnamed;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * SHA-256 over the bytes given to update. finish() leaves the hash as eight 32-bit words in
 * stateA..stateH (stateA holds the first four hash bytes, big-endian); reset() starts over.
 */
public final class Sha256Digest {
    public int stateA;
    public int stateB;
    public int stateC;
    public int stateD;
    public int stateE;
    public int stateF;
    public int stateG;
    public int stateH;
    private final MessageDigest digest;

    public Sha256Digest() {
        try {
            digest = MessageDigest.getInstance("SHA-256");
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    public void update(byte[] data, int offset, int length) {
        digest.update(data, offset, length);
    }

    public void finish() {
        byte[] hash = digest.digest();
        stateA = BigEndianInts.bigEndianToInt(hash, 0);
        stateB = BigEndianInts.bigEndianToInt(hash, 4);
        stateC = BigEndianInts.bigEndianToInt(hash, 8);
        stateD = BigEndianInts.bigEndianToInt(hash, 12);
        stateE = BigEndianInts.bigEndianToInt(hash, 16);
        stateF = BigEndianInts.bigEndianToInt(hash, 20);
        stateG = BigEndianInts.bigEndianToInt(hash, 24);
        stateH = BigEndianInts.bigEndianToInt(hash, 28);
    }

    public void reset() {
        digest.reset();
        stateA = stateB = stateC = stateD = stateE = stateF = stateG = stateH = 0;
    }
}
