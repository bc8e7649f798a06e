/*
 * Keeps ten integer parameters and converts them to and from a 20-byte block of unsigned 16-bit
 * words, low byte first. storeValues runs convert on a received array and copies the ten words
 * into the fields in a fixed order. getValues writes the fields back in that same order through
 * int16ToByteArray, so changing one order without the other would move values into the wrong
 * slots. Fields may be edited directly or through the setters between those calls.
 */
package se.evvitor.sttmobile.ble.data;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class LockMotor {
    /**
     * Fields filled by storeValues hold 0 to 65535; negative values set here are sent as their low
     * 16 bits, so -1 reads back as 65535.
     */
    public int ramp_up_ticks_lock;
    public int max_rotfail_count;
    public int min_rot_speed;
    public int normal_max_lock_ticks;
    public int normal_max_rot_count;
    public int spring_max_lock_ticks;
    public int spring_max_rot_count;
    public int spring_max_rev_ticks;
    public int spring_min_rot_diff;
    public int max_current_lock;

    public void setRamp_up_ticks_lock(int ramp_up_ticks_lock) {
        this.ramp_up_ticks_lock = ramp_up_ticks_lock;
    }

    public void setMax_rotfail_count(int max_rotfail_count) {
        this.max_rotfail_count = max_rotfail_count;
    }

    public void setMin_rot_speed(int min_rot_speed) {
        this.min_rot_speed = min_rot_speed;
    }

    public void setNormal_max_lock_ticks(int normal_max_lock_ticks) {
        this.normal_max_lock_ticks = normal_max_lock_ticks;
    }

    public void setNormal_max_rot_count(int normal_max_rot_count) {
        this.normal_max_rot_count = normal_max_rot_count;
    }

    public void setSpring_max_lock_ticks(int spring_max_lock_ticks) {
        this.spring_max_lock_ticks = spring_max_lock_ticks;
    }

    public void setSpring_max_rot_count(int spring_max_rot_count) {
        this.spring_max_rot_count = spring_max_rot_count;
    }

    public void setSpring_max_rev_ticks(int spring_max_rev_ticks) {
        this.spring_max_rev_ticks = spring_max_rev_ticks;
    }

    public void setSpring_min_rot_diff(int spring_min_rot_diff) {
        this.spring_min_rot_diff = spring_min_rot_diff;
    }

    public void setMax_current_lock(int max_current_lock) {
        this.max_current_lock = max_current_lock;
    }

    /**
     * Applies the decode only when it yields exactly ten words, from a 20- or 21-byte array;
     * shorter or longer input keeps the previous values without any error.
     */
    public void storeValues(final byte[] values) {
        int[] result = convert(values);
        if (result.length == 10) {
            ramp_up_ticks_lock = result[0];
            max_rotfail_count = result[1];
            min_rot_speed = result[2];
            normal_max_lock_ticks = result[3];
            normal_max_rot_count = result[4];
            spring_max_lock_ticks = result[5];
            spring_max_rot_count = result[6];
            spring_max_rev_ticks = result[7];
            spring_min_rot_diff = result[8];
            max_current_lock = result[9];
        }
    }

    // Reads unsigned 16-bit values, low byte first
    public int[] convert(final byte[] buffer) {
        // Rounding length/2 down means an odd final byte is ignored and fewer than two bytes give
        // an empty array; a null buffer throws NullPointerException here.
        final int length = buffer.length;
        final int[] result = new int[length/2];
        int index = 0;
        for (int i = 0; i < result.length; ++i) {
            // The high byte sits at index+1, and & 0xff keeps both bytes unsigned, so {0x10, 0x27}
            // yields 0x2710 = 10000.
            result[i] = ((buffer[index+1] & 0xff) << 8)
                    | (buffer[index+0] & 0xff);
            index += 2;
        }
        return result;
    }

    /**
     * Writes ten 2-byte pairs, 20 bytes in total, in the order storeValues reads them; IOException
     * is declared because write(byte[]) is inherited from OutputStream.
     */
    public byte[] getValues() throws IOException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        buffer.write(int16ToByteArray(ramp_up_ticks_lock));
        buffer.write(int16ToByteArray(max_rotfail_count));
        buffer.write(int16ToByteArray(min_rot_speed));
        buffer.write(int16ToByteArray(normal_max_lock_ticks));
        buffer.write(int16ToByteArray(normal_max_rot_count));
        buffer.write(int16ToByteArray(spring_max_lock_ticks));
        buffer.write(int16ToByteArray(spring_max_rot_count));
        buffer.write(int16ToByteArray(spring_max_rev_ticks));
        buffer.write(int16ToByteArray(spring_min_rot_diff));
        buffer.write(int16ToByteArray(max_current_lock));
        return buffer.toByteArray();
    }

    // Low byte first
    public static final byte[] int16ToByteArray(int value) {
        // Keeps the low 16 bits: 300 (0x012C) becomes {0x2C, 0x01}.
        return new byte[] {
                (byte)value,
                (byte)(value >>> 8)};
    }

    @Override
    public String toString() {
        // Lists each field as a "name: value" line ended by CRLF, in wire order.
        StringBuffer sb = new StringBuffer();
        sb.append("ramp_up_ticks_lock: ").append(String.valueOf(ramp_up_ticks_lock)).append("\r\n");
        sb.append("max_rotfail_count: ").append(String.valueOf(max_rotfail_count)).append("\r\n");
        sb.append("min_rot_speed: ").append(String.valueOf(min_rot_speed)).append("\r\n");
        sb.append("normal_max_lock_ticks: ").append(String.valueOf(normal_max_lock_ticks)).append("\r\n");
        sb.append("normal_max_rot_count: ").append(String.valueOf(normal_max_rot_count)).append("\r\n");
        sb.append("spring_max_lock_ticks: ").append(String.valueOf(spring_max_lock_ticks)).append("\r\n");
        sb.append("spring_max_rot_count: ").append(String.valueOf(spring_max_rot_count)).append("\r\n");
        sb.append("spring_max_rev_ticks: ").append(String.valueOf(spring_max_rev_ticks)).append("\r\n");
        sb.append("spring_min_rot_diff: ").append(String.valueOf(spring_min_rot_diff)).append("\r\n");
        sb.append("max_current_lock: ").append(String.valueOf(max_current_lock)).append("\r\n");
        return sb.toString();
    }
}
