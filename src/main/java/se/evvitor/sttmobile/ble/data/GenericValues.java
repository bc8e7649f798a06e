/*
 * Collects a lock's settings in int fields that start at -1 and are filled by setters, then turns
 * them into bytes. getValues writes ten 16-bit fields in a fixed order, followed by either the
 * blacklist address bytes or a single clear byte. getTime encodes time on its own as one 32-bit
 * value. low_battery_warning packs a sound flag at bit 15 and a light flag at bit 14, and the two
 * getlowBatt getters read those flags back. firmware, serialNumber, svn, installdescription,
 * battery_level_mv and product_id are not read by any method here.
 */
package se.evvitor.sttmobile.ble.data;

import android.bluetooth.BluetoothGattCharacteristic;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.Serializable;

import unnamed.LockUtils;

public class GenericValues implements Serializable{

    private static final long serialVersionUID = -6381449146948736172L;

    public String firmware;
    public String serialNumber;
    public String svn;

    /**
     * If a setter is never called, -1 is the value handed to writeValue for that field in
     * getValues.
     */
    public int audio_on = -1;
    public int audio_silent_first_hour = -1;
    public int audio_silent_last_hour = -1;
    public int lock_type = -1;
    public int lock_flags = -1;
    public int lock_hold_time_s = -1;
    public int magnetic_sensor_on = -1;
    public int user_button_action = -1;
    public int temp_log_interval_h = -1;
    public int low_battery_warning = -1;
    /**
     * blacklist_addr holds the bytes produced by hexToBytesReversed, and getValues appends them
     * unchanged after the fixed fields.
     */
    public byte[] blacklist_addr;
    public boolean blacklist_clear;
    public int battery_level_mv = -1;
    public int product_id = 0;
    public int time = -1;

    public String installdescription;

    /**
     * These lock_flags bits can be combined; for example, 0x03 means counter-clockwise with boost.
     */
    public static final int SETTINGS_LOCK_FLAG_COUNTER_CLOCKWISE = 0x01;
    public static final int SETTINGS_LOCK_FLAG_BOOST = 0x02;

    public static final int LOCK_TYPE_NORMAL = 0x00;
    public static final int LOCK_TYPE_SPRING = 0x01;
    public static final int LOCK_TYPE_LATCH = 0x02;
    public static final int LOCK_TYPE_LATCH_PLUS = 0x03;
    public static final int LOCK_TYPE_SECURE = 0x04;

    public static final int PROCUCT_ID_CARELOCK_ACE = 0x05;
    public static final int  PRODUCT_ID_CARELOCK_ACE_S = 0x06;
    public static final int  PRODUCT_ID_CARELOCK_ACE_GATE_S = 0x07;
    public static final int  PRODUCT_ID_CARELOCK_ACE_MED = 0x08;
    public static final int  PRODUCT_ID_CARELOCK_ACE_GATE = 0x09;

    /**
     * These masks are 0x8000 (32768) and 0x4000 (16384), so both fit in the 16-bit
     * low_battery_warning field; a value of 0xC000 turns on sound and light together.
     */
    public static final int LOW_BAT_WARN_SOUND_ON = 0x01 << 15;
    public static final int LOW_BAT_WARN_LIGHT_ON = 0x01 << 14;

    public void setTime(int time){
        this.time = time;
    }

    public void setAudio_on(int audio_on){
        this.audio_on = audio_on;
    }

    public void setAudio_silent_first_hour(int audio_silent_first_hour){

        this.audio_silent_first_hour = audio_silent_first_hour;
    }

    public void setAudio_silent_last_hour(int audio_silent_last_hour){
        this.audio_silent_last_hour = audio_silent_last_hour;
    }

    public void setLock_type(int lock_type){
        this.lock_type = lock_type;
    }

    public void setLockFlags(int lock_flags){
        this.lock_flags = lock_flags;
    }

    public void setLock_hold_time_s(int lock_hold_time_s){
        this.lock_hold_time_s = lock_hold_time_s;
    }

    public void setMagnetic_sensor_on(int magnetic_sensor_on){
        this.magnetic_sensor_on = magnetic_sensor_on;
    }

    public void setUser_button_action(int user_button_action){
        this.user_button_action = user_button_action;
    }

    public void setTemp_log_interval_h(int temp_log_interval_h){
        this.temp_log_interval_h = temp_log_interval_h;
    }

    public void setlowBatteryWarning(int low_battery_warning){
        this.low_battery_warning = low_battery_warning;
    }

    /**
     * blacklist_clear is not reset here, so calling setBlacklistClear and then this method makes
     * getValues write the address followed by the clear byte.
     */
    public void setBlacklistAddress(String address) {
       blacklist_addr = LockUtils.hexToBytesReversed(address);
    }

    /**
     * Nulling the address means getValues emits only the single clear byte, with no address in
     * front of it.
     */
    public void setBlacklistClear() {
        blacklist_addr = null;
        blacklist_clear = true;
    }

    public boolean getlowBattSoundWarning() {

        // Because the field defaults to -1, which has every bit set, this returns true until a
        // real value is set: -1 & 0x8000 equals 0x8000.
        if ((low_battery_warning & LOW_BAT_WARN_SOUND_ON) == LOW_BAT_WARN_SOUND_ON) {
            return true;
        }

        return false;
    }

    public boolean getlowBattLightWarning() {

        if ((low_battery_warning & LOW_BAT_WARN_LIGHT_ON) == LOW_BAT_WARN_LIGHT_ON) {
            return true;
        }

        return false;
    }

    /**
     * The write order here defines the layout of the bytes produced, so reordering these calls
     * changes the meaning of every field after the change. The optional tail depends on the state
     * of the blacklist fields.
     */
    public byte[] getValues() throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();

        out.write(LockUtils.writeValue(audio_on, BluetoothGattCharacteristic.FORMAT_UINT16, 0));
        out.write(LockUtils.writeValue(audio_silent_first_hour, BluetoothGattCharacteristic.FORMAT_UINT16, 0));
        out.write(LockUtils.writeValue(audio_silent_last_hour, BluetoothGattCharacteristic.FORMAT_UINT16, 0));
        out.write(LockUtils.writeValue(lock_type, BluetoothGattCharacteristic.FORMAT_UINT16, 0));
        out.write(LockUtils.writeValue(lock_flags, BluetoothGattCharacteristic.FORMAT_UINT16, 0));
        out.write(LockUtils.writeValue(lock_hold_time_s, BluetoothGattCharacteristic.FORMAT_UINT16, 0));
        out.write(LockUtils.writeValue(magnetic_sensor_on, BluetoothGattCharacteristic.FORMAT_UINT16, 0));
        out.write(LockUtils.writeValue(user_button_action, BluetoothGattCharacteristic.FORMAT_UINT16, 0));
        out.write(LockUtils.writeValue(temp_log_interval_h, BluetoothGattCharacteristic.FORMAT_UINT16, 0));
        out.write(LockUtils.writeValue(low_battery_warning, BluetoothGattCharacteristic.FORMAT_UINT16, 0));
        if (blacklist_addr != null) {
            out.write(blacklist_addr);
        }
        if (blacklist_clear) {
            // write(int) emits only the low byte, so the clear marker is the single byte 0x01.
            out.write(1);
        }

        return out.toByteArray();
    }

    /**
     * Only time goes into this array, as one 32-bit field; if setTime was never called, the -1
     * default is what gets encoded.
     */
    public byte[] getTime() throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();

        out.write(LockUtils.writeValue(time, BluetoothGattCharacteristic.FORMAT_UINT32, 0));

        return out.toByteArray();
    }
    /**
     * Puts the high byte first. For example, 0x1234 gives {0x12, 0x34}, and bits above 16 are
     * dropped, so 0x12345 gives {0x23, 0x45}.
     */
    public static final byte[] int16ToByteArray(int value) {

        return new byte[] {
                (byte)(value >>> 8),
                (byte)value};
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();

        sb.append("audio_on: ").append(String.valueOf(audio_on)).append("\r\n");
        sb.append("audio_silent_first_hour: ").append(String.valueOf(audio_silent_first_hour)).append("\r\n");
        sb.append("audio_silent_last_hour: ").append(String.valueOf(audio_silent_last_hour)).append("\r\n");
        sb.append("lock_type: ").append(String.valueOf(lock_type)).append("\r\n");
        // The label says mount_type, but the value printed is lock_flags. Time and the blacklist
        // fields are not printed.
        sb.append("mount_type: ").append(String.valueOf(lock_flags)).append("\r\n");
        sb.append("lock_hold_time_s: ").append(String.valueOf(lock_hold_time_s)).append("\r\n");
        sb.append("magnetic_sensor_on: ").append(String.valueOf(magnetic_sensor_on)).append("\r\n");
        sb.append("user_button_action: ").append(String.valueOf(user_button_action)).append("\r\n");
        sb.append("temp_log_interval_h: ").append(String.valueOf(temp_log_interval_h)).append("\r\n");
        sb.append("low_battery_warning: ").append(String.valueOf(low_battery_warning)).append("\r\n");

        return sb.toString();
    }
}
