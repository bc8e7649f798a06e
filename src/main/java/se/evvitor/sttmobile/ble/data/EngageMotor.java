/*
 * Holds ten integer parameters and converts them to and from a block of unsigned 16-bit words
 * stored low byte first. storeValues decodes a received byte array through convert and assigns the
 * words to the fields in a fixed order. getValues encodes the fields back through int16ToByteArray
 * in that same order. The two orders must stay in step for a read, edit, write cycle to keep each
 * value in its slot. Between those calls, callers can change values through the public fields or
 * setters, and toString lists the current values.
 */
package se.evvitor.sttmobile.ble.data;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class EngageMotor {
    /**
     * Values set by storeValues lie in 0 to 65535; anything outside that range set by a caller is
     * cut to its low 16 bits by getValues, so 70000 would be sent and read back as 4464.
     */
    public int ramp_up_ticks;
    public int engage_wait_opto_max_ticks;
    public int engage_wait_opto_max_current;
    public int engage_wait_isen_max_ticks;
    public int engage_wait_isen_max_current;
    public int disengage_wait_opto_max_ticks;
    public int disengage_wait_opto_max_current;
    public int disengage_wait_isen_max_ticks;
    public int disengage_wait_isen_max_current;
    public int max_current;

    public void setRamp_up_ticks(int ramp_up_ticks) {
        this.ramp_up_ticks = ramp_up_ticks;
    }

    public void setEngage_wait_opto_max_ticks(int engage_wait_opto_max_ticks) {
        this.engage_wait_opto_max_ticks = engage_wait_opto_max_ticks;
    }

    public void setEngage_wait_opto_max_current(int engage_wait_opto_max_current) {
        this.engage_wait_opto_max_current = engage_wait_opto_max_current;
    }

    public void setEngage_wait_isen_max_ticks(int engage_wait_isen_max_ticks) {
        this.engage_wait_isen_max_ticks = engage_wait_isen_max_ticks;
    }

    public void setEngage_wait_isen_max_current(int engage_wait_isen_max_current) {
        this.engage_wait_isen_max_current = engage_wait_isen_max_current;
    }

    public void setDisengage_wait_opto_max_ticks(int disengage_wait_opto_max_ticks) {
        this.disengage_wait_opto_max_ticks = disengage_wait_opto_max_ticks;
    }

    public void setDisengage_wait_opto_max_current(int disengage_wait_opto_max_current) {
        this.disengage_wait_opto_max_current = disengage_wait_opto_max_current;
    }

    public void setDisengage_wait_isen_max_ticks(int disengage_wait_isen_max_ticks) {
        this.disengage_wait_isen_max_ticks = disengage_wait_isen_max_ticks;
    }

    public void setDisengage_wait_isen_max_current(int disengage_wait_isen_max_current) {
        this.disengage_wait_isen_max_current = disengage_wait_isen_max_current;
    }

    public void setMax_current(int max_current) {
        this.max_current = max_current;
    }

    /**
     * Only an array that decodes to exactly ten words is applied, which means 20 or 21 bytes; any
     * other length silently leaves every field unchanged, and a null array throws from convert.
     */
    public void storeValues(final byte[] values) {
        int[] result = convert(values);
        if (result.length == 10) {
            // Index order here is the wire order and must match the write order in getValues.
            ramp_up_ticks = result[0];
            engage_wait_opto_max_ticks = result[1];
            engage_wait_opto_max_current = result[2];
            engage_wait_isen_max_ticks = result[3];
            engage_wait_isen_max_current = result[4];
            disengage_wait_opto_max_ticks = result[5];
            disengage_wait_opto_max_current = result[6];
            disengage_wait_isen_max_ticks = result[7];
            disengage_wait_isen_max_current = result[8];
            max_current = result[9];
        }
    }

    // Reads unsigned 16-bit values, low byte first
    public int[] convert(final byte[] buffer) {
        // Integer division drops an odd trailing byte, so 21 bytes give ten values and a 1-byte or
        // empty array gives an empty result.
        final int length = buffer.length;
        final int[] result = new int[length/2];
        int index = 0;
        for (int i = 0; i < result.length; ++i) {
            // Masking each byte with 0xff stops sign extension, so bytes {0xFF, 0x80} decode to
            // 0x80FF = 33023 rather than a negative number.
            result[i] = ((buffer[index+1] & 0xff) << 8)
                    | (buffer[index+0] & 0xff);
            index += 2;
        }
        return result;
    }

    /**
     * Always returns 20 bytes, two per field; the IOException comes from write(byte[]), which
     * ByteArrayOutputStream inherits from OutputStream.
     */
    public byte[] getValues() throws IOException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        buffer.write(int16ToByteArray(ramp_up_ticks));
        buffer.write(int16ToByteArray(engage_wait_opto_max_ticks));
        buffer.write(int16ToByteArray(engage_wait_opto_max_current));
        buffer.write(int16ToByteArray(engage_wait_isen_max_ticks));
        buffer.write(int16ToByteArray(engage_wait_isen_max_current));
        buffer.write(int16ToByteArray(disengage_wait_opto_max_ticks));
        buffer.write(int16ToByteArray(disengage_wait_opto_max_current));
        buffer.write(int16ToByteArray(disengage_wait_isen_max_ticks));
        buffer.write(int16ToByteArray(disengage_wait_isen_max_current));
        buffer.write(int16ToByteArray(max_current));
        return buffer.toByteArray();
    }

    // Low byte first
    public static final byte[] int16ToByteArray(int value) {
        // Keeps only the low 16 bits. 4660 gives {0x34, 0x12}, 70000 (0x11170) gives {0x70, 0x11},
        // and -1 gives {0xFF, 0xFF}.
        return new byte[] {
                (byte)value,
                (byte)(value >>> 8)};
    }

    @Override
    public String toString() {
        // Builds one "name: value" line per field, each ending in CRLF, in the same order as the
        // wire layout.
        StringBuffer sb = new StringBuffer();
        sb.append("ramp_up_ticks: ").append(String.valueOf(ramp_up_ticks)).append("\r\n");
        sb.append("engage_wait_opto_max_ticks: ").append(String.valueOf(engage_wait_opto_max_ticks)).append("\r\n");
        sb.append("engage_wait_opto_max_current: ").append(String.valueOf(engage_wait_opto_max_current)).append("\r\n");
        sb.append("engage_wait_isen_max_ticks: ").append(String.valueOf(engage_wait_isen_max_ticks)).append("\r\n");
        sb.append("engage_wait_isen_max_current: ").append(String.valueOf(engage_wait_isen_max_current)).append("\r\n");
        sb.append("disengage_wait_opto_max_ticks: ").append(String.valueOf(disengage_wait_opto_max_ticks)).append("\r\n");
        sb.append("disengage_wait_opto_max_current: ").append(String.valueOf(disengage_wait_opto_max_current)).append("\r\n");
        sb.append("disengage_wait_isen_max_ticks: ").append(String.valueOf(disengage_wait_isen_max_ticks)).append("\r\n");
        sb.append("disengage_wait_isen_max_current: ").append(String.valueOf(disengage_wait_isen_max_current)).append("\r\n");
        sb.append("max_current: ").append(String.valueOf(max_current)).append("\r\n");
        return sb.toString();
    }
}
