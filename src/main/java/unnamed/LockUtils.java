/*
 * Packs and unpacks lock protocol values and builds lock payloads. A type code carries the byte
 * count in its low nibble and the signedness in its high nibble (1 unsigned, 2 signed). readValue
 * decodes little-endian bytes by that code, writeValue encodes them, and toSigned and toUnsigned
 * convert between the two forms. createLoginInfo uses writeValue to lay out the login block. The
 * other helpers hash 32 bytes, parse hex strings, filter a consumer's locks and send a firmware
 * upgrade report.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Date;
import java.util.Vector;

import se.evvitor.sttmobile.activity.LockUserInfo;
import se.evvitor.sttmobile.data.LockInfo;
import se.evvitor.sttmobile.data.ServiceConsumer;
import se.jalrizo.mobile.commonlock.FirmwareVersion;
import se.jalrizo.mobile.lock.Lock;

public final class LockUtils {
    private static int codeTen = 10;
    private static int codeEleven = 11;
    private static int codeThirteen = 13;
    private static byte[] scratchBuffer;
    /**
     * These codes match the literals in the readValue and writeValue switches; 0x14 is 20 and 0x12
     * is 18, which are the values createLoginInfo passes.
     */
    private static int unsigned8Type = 0x11;
    private static int unsigned16Type = 0x12;
    private static int unsigned32Type = 0x14;
    private static int signed8Type = 0x21;
    private static int signed16Type = 0x22;
    private static int signed32Type = 0x24;
    private static int codeFifty = 50;
    private static int codeFiftyTwo = 52;
    /**
     * Six zero bytes placed between the timestamps and the version in the login block.
     */
    private static byte[] paddingBytes = {0, 0, 0, 0, 0, 0};
    private static short protocolVersion = 1;
    public static String lockAddressKey = "tunstalllockAddress";

    public static Integer readValue(int type, int offset, byte[] value) {
        int length = lowNibble(type);
        // The type's byte count plus the offset must fit in value. If they don't, or if the type
        // is none of the six cases, the result is null. Example: type 0x12 at offset 0 of {0x34,
        // 0x12} gives 0x1234, which is 4660.
        if ((length + offset) <= value.length) {
            switch (type) {
                case 0x11:
                    return unsignedByte(value[offset]);
                case 0x12:
                    return unsignedShort(value[offset], value[offset + 1]);
                case 0x14:
                    // The result is a Java int, so a last byte of 0x80 or more yields a negative
                    // number even for this unsigned type.
                    return unsignedInt(value[offset], value[offset + 1], value[offset + 2], value[offset + 3]);
                case 0x21:
                    return toSigned(unsignedByte(value[offset]), 8);
                case 0x22:
                    return toSigned(unsignedShort(value[offset], value[offset + 1]), 16);
                case 0x24:
                    return toSigned(unsignedInt(value[offset], value[offset + 1], value[offset + 2], value[offset + 3]), 32);
            }
        }
        return null;
    }

    private static int lowNibble(int type) {
        return type & 0xf;
    }

    /**
     * Encodes the value as little-endian bytes of the size given by the type.
     * Returns null for an unknown type.
     */
    public static byte[] writeValue(int value, int type, int offset) {
        // create an array sized for the type
        int length = lowNibble(type);
        // Every call makes a new array, so arrays returned earlier, such as the three that
        // createLoginInfo holds at once, are not overwritten.
        scratchBuffer = new byte[length];
        if (length <= scratchBuffer.length) {
            switch (type) {
                // Each signed case falls through into its unsigned case after toUnsigned. For
                // example, -2 with 8 bits becomes 128 + (127 & -2) = 254, which is written as
                // 0xFE.
                case 0x21:
                    value = toUnsigned(value, 8);
                case 0x11:
                    // format and set a byte value
                    scratchBuffer[0] = (byte) (value & 0xff);
                    return scratchBuffer;
                case 0x22:
                    value = toUnsigned(value, 16);
                case 0x12:
                    // format and set an unsigned short value
                    scratchBuffer[0] = (byte) (value & 0xff);
                    scratchBuffer[1] = (byte) ((value >> 8) & 0xff);
                    return scratchBuffer;
                case 0x24:
                    value = toUnsigned(value, 32);
                case 0x14:
                    // format and set an integer value
                    scratchBuffer[0] = (byte) (value & 0xff);
                    scratchBuffer[1] = (byte) ((value >> 8) & 0xff);
                    scratchBuffer[2] = (byte) ((value >> 16) & 0xff);
                    scratchBuffer[3] = (byte) ((value >> 24) & 0xff);
                    return scratchBuffer;
            }
        }
        return null;
    }

    private static int unsignedByte(byte b) {
        return b & 0xff;
    }

    private static int unsignedShort(byte b1, byte b2) {
        return (b1 & 0xff) + ((b2 & 0xff) << 8);
    }

    private static int unsignedInt(byte b1, byte b2, byte b3, byte b4) {
        return (b1 & 0xFF) + ((b2 & 0xFF) << 8) + ((b3 & 0xFF) << 16) + ((b4 & 0xFF) << 24);
    }

    /**
     * Applies the sign bit of an nBits-bit value. For example, 0xFE with 8 bits gives -(128 - 126) =
     * -2.
     */
    private static int toSigned(int value, int nBits) {
        int signBit = (1 << (nBits - 1));
        // For 16 bits, 0xFFFF gives -(32768 - 32767) = -1; values without the sign bit pass
        // through unchanged.
        return (value & signBit) != 0 ? -(signBit - ((signBit - 1) & value)) : value;
    }

    private static int toUnsigned(int value, int nBits) {
        // A negative value becomes the sign bit plus its low nBits-1 bits; for example, -1 with 16
        // bits gives 32768 + 32767 = 65535, or 0xFFFF. Non-negative values are returned as they
        // are.
        return value >= 0 ? value : (1 << (nBits - 1)) + (((1 << (nBits - 1)) - 1) & value);
    }

    /**
     * Computes a SHA-256 message digest of the first 32 bytes of the data.
     *
     * @param data The data to compute the digest for.
     * @return The computed Sha-256 hash.
     */
    public static byte[] sha256(byte[] data) {
        Sha256Digest digest = new Sha256Digest();
        byte[] hash = new byte[32];
        digest.update(data, 0, 32);
        digest.finish();
        // After finish and before reset, the eight state words are written big-endian at offsets
        // 0, 4 and so on up to 28 of the 32-byte result.
        BigEndianInts.intToBigEndian(digest.stateA, hash, 0);
        BigEndianInts.intToBigEndian(digest.stateB, hash, 4);
        BigEndianInts.intToBigEndian(digest.stateC, hash, 8);
        BigEndianInts.intToBigEndian(digest.stateD, hash, 12);
        BigEndianInts.intToBigEndian(digest.stateE, hash, 16);
        BigEndianInts.intToBigEndian(digest.stateF, hash, 20);
        BigEndianInts.intToBigEndian(digest.stateG, hash, 24);
        BigEndianInts.intToBigEndian(digest.stateH, hash, 28);
        digest.reset();
        return hash;
    }

    public static byte[] createLoginInfo(se.jalrizo.mobile.lock.Lock lock) throws IOException {
        byte[] buffer;
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        // Both dates must be set on the lock, since getTime is called on them directly.
        Date from = lock.fromDateTime;
        Date to = lock.toDateTimeExclusive;
        long nowTime = System.currentTimeMillis();
        long fromTime = from.getTime();
        long toTime = to.getTime();
        String logMessage = "createLoginInfo now: " + nowTime;
        MessageLog.log(logMessage);
        // Dividing milliseconds by 1000 gives Unix seconds, which are narrowed to int for the
        // 4-byte fields.
        int now = (int) (nowTime / 1000);
        int fromInt = (int) (fromTime / 1000);
        int toInt = (int) (toTime / 1000);
        logMessage = "createLoginInfo now: " + now;
        MessageLog.log(logMessage);
        logMessage = "createLoginInfo from: " + fromInt;
        MessageLog.log(logMessage);
        logMessage = "createLoginInfo to32: " + toInt;
        MessageLog.log(logMessage);
        buffer = LockUtils.writeValue(now, 20, 0);
        byte[] fromBuffer = LockUtils.writeValue(fromInt, 20, 0);
        byte[] toBuffer = LockUtils.writeValue(toInt, 20, 0);
        // The block is from, to, now, six padding bytes and a 2-byte version: 4 + 4 + 4 + 6 + 2 =
        // 20 bytes, with version 1 written as 01 00.
        byteArrayOutputStream.write(fromBuffer);
        byteArrayOutputStream.write(toBuffer);
        byteArrayOutputStream.write(buffer);
        byteArrayOutputStream.write(paddingBytes);
        byteArrayOutputStream.write(LockUtils.writeValue(protocolVersion, 18, 0));
        return byteArrayOutputStream.toByteArray();
    }

    /**
     * Keeps only locks that Dm80ConnectionListener does not report as legacy. A null locks list gives
     * an empty vector.
     */
    public static Vector buildLockUserList(ServiceConsumer personInfo) {
        Vector lockUserInfoList = new Vector();
        if (personInfo.locks != null) {
            for (int j = 0; j < personInfo.locks.size(); j++) {
                LockInfo lockInfo = (LockInfo) personInfo.locks.get(j);
                // The order follows personInfo.locks, and a LockUserInfo is built for each lock
                // that is kept.
                if (!Dm80ConnectionListener.isLegacyDevice(lockInfo)) {
                    lockUserInfoList.add(new LockUserInfo(personInfo, lockInfo));
                }
            }
        }
        return lockUserInfoList;
    }

    /**
     * The report carries an empty log entry array and the personnel id of the manager's current
     * user, and it is sent through the shared Dm80 client.
     */
    public static void sendFirmwareUpgradeReport(FirmwareVersion firmwareVersion, Lock lock, boolean statusOk, SessionManager manager) {
        MessageLog.log("MENU_UNLOCK: upgradeToRecommendedFirmware: sendFirmwareUpgradeReport: " + firmwareVersion);
        LockLogEntry[] logEntries = new LockLogEntry[0];
        FirmwareUpgradeReport firmwareUpgradeReport = new FirmwareUpgradeReport(firmwareVersion, lock, statusOk, logEntries, manager.getUser().personnelId);
        SessionManager.getDm80Client().sendMessage(firmwareUpgradeReport);
    }

    private static byte[] hexToBytes(String hex) {
        int n = hex.length();
        final byte[] data = new byte[n / 2];
        // Each pair of hex digits forms one byte, so "0A1B" gives {0x0A, 0x1B}; with an odd
        // length, charAt runs past the end on the last pair.
        for (int i = 0; i < n; i += 2) {
            data[i / 2] = (byte) ((Character.digit(hex.charAt(i), 16) << 4)
                    + Character.digit(hex.charAt(i + 1), 16));
        }
        return data;
    }

    public static byte[] hexToBytesReversed(String hex) {
        int n = hex.length();
        final byte[] data = new byte[n / 2];
        for (int i = 0; i < n; i += 2) {
            // Pairs are stored from the end. For "0A1B", n is 4, so i = 0 goes to index 1 and i =
            // 2 goes to index 0, giving {0x1B, 0x0A}.
            data[(n - i) / 2 - 1] = (byte) ((Character.digit(hex.charAt(i), 16) << 4)
                    + Character.digit(hex.charAt(i + 1), 16));
        }
        return data;
    }
}
