/*
 * Holds the lock's settings record and converts it to and from the byte layout on the device link.
 * read fills every field, stores a copy in backup and clears dirty; the public setters set dirty,
 * and restoreBackup copies the snapshot back. The two layouts differ: read expects ten serial
 * number bytes after lockType, which write does not send. Both treat a trailing battery low level
 * as optional, with -2 meaning absent.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class LockSettings {
   /**
    * These three values match the literals that write sends.
    */
   private static int DEFAULT_GOOD_LEVEL = 7500;
   private static int DEFAULT_LOW_LEVEL = 7000;
   private static int DEFAULT_BAD_LEVEL = 6400;
   public boolean isMountedRight;
   public boolean motorOption;
   public int batteryGoodLevelThreshold;
   public int batteryBadLevelThreshold;
   public int sessionMaxTime;
   public int minimumWakeTime;
   public boolean soundEnabled;
   public int lockType;
   public boolean dirty;
   /**
    * Snapshot taken at the end of read; restoreBackup needs it to be set.
    */
   public LockSettings backup;
   /**
    * Ten bytes, filled in place by read and decoded by getSerialNumber with the platform default
    * charset.
    */
   public byte[] serialNumber = new byte[10];
   /**
    * -2 means the device sent no battery low level, and write and toString then leave it out.
    */
   public int batteryLowLevel = -2;

   public LockSettings() {
   }

   public LockSettings(LockSettings other) {
      this.copyFrom(other);
   }

   private boolean isDirty() {
      return this.dirty;
   }

   public final int getLockType() {
      return this.lockType;
   }

   private void markDirty() {
      this.dirty = true;
   }

   private void clearDirty() {
      this.dirty = false;
   }

   public final String getSerialNumber() {
      return new String(this.serialNumber);
   }

   public final int getSessionMaxTime() {
      return this.sessionMaxTime;
   }

   public final void setSessionMaxTime(int value) {
      this.sessionMaxTime = value;
      this.dirty = true;
   }

   public final boolean isMountedRight() {
      return this.isMountedRight;
   }

   private boolean isMotorOption() {
      return this.motorOption;
   }

   private int getBatteryGoodLevelThreshold() {
      return this.batteryGoodLevelThreshold;
   }

   private int getBatteryBadLevelThreshold() {
      return this.batteryBadLevelThreshold;
   }

   public final int getMinimumWakeTime() {
      return this.minimumWakeTime;
   }

   public final boolean isSoundEnabled() {
      return this.soundEnabled;
   }

   public final void setMountedRight(boolean value) {
      this.isMountedRight = value;
      this.dirty = true;
   }

   /**
    * Unlike the other setters, this one leaves dirty unchanged.
    */
   private void setMotorOption(boolean value) {
      this.motorOption = value;
   }

   private void setBatteryGoodLevelThreshold(int value) {
      this.batteryGoodLevelThreshold = value;
      this.dirty = true;
   }

   private void setBatteryBadLevelThreshold(int value) {
      this.batteryBadLevelThreshold = value;
      this.dirty = true;
   }

   public final void setMinimumWakeTime(int value) {
      this.minimumWakeTime = value;
      this.dirty = true;
   }

   public final void setSoundEnabled(boolean value) {
      this.soundEnabled = value;
      this.dirty = true;
   }

   /**
    * Layout: two flag bytes, four shorts, a sound flag byte and a lockType byte, then a 2-byte low
    * level only if one was read; 12 or 14 bytes in all.
    */
   public final void write(DataOutputStream out) throws IOException {
      // battery thresholds are always sent with fixed values
      int level = 7500;
      this.batteryGoodLevelThreshold = level;
      level = 6400;
      this.batteryBadLevelThreshold = level;
      out.writeByte(this.isMountedRight ? 1 : 0);
      out.writeByte(this.motorOption ? 1 : 0);
      out.writeShort(this.batteryGoodLevelThreshold);
      out.writeShort(this.batteryBadLevelThreshold);
      out.writeShort(this.sessionMaxTime);
      out.writeShort(this.minimumWakeTime);
      out.writeByte(this.soundEnabled ? 1 : 0);
      out.writeByte(this.lockType);

      try {
         // When present, the low level is replaced by 7000 before it is sent.
         if (this.batteryLowLevel != -2) {
            level = 7000;
            this.batteryLowLevel = level;
            out.writeShort(this.batteryLowLevel);
         }
      } catch (Exception e) {
         MessageLog.log("********exception write = " + e.getMessage());
      }

   }

   public final void read(DataInputStream in) throws IOException {
    // A flag is true only for byte value 1; any other value, including -1 at end of stream, reads
    // as false.
    this.isMountedRight = in.read() == 1;
    this.motorOption = in.read() == 1;
    // Shorts are read signed, so values above 32767 come back negative.
    this.batteryGoodLevelThreshold = in.readShort();
    this.batteryBadLevelThreshold = in.readShort();
    this.sessionMaxTime = in.readShort();
    this.minimumWakeTime = in.readShort();
    this.soundEnabled = in.read() == 1;
    this.lockType = in.readByte();
    // A single read may fill fewer than ten bytes, and the bytes not filled keep their previous
    // contents.
    in.read(this.serialNumber);

      try {
         // The low level is read only if bytes remain available; otherwise the field keeps its old
         // value.
         if (in.available() > 0) {
            this.batteryLowLevel = in.readShort();
         }
      } catch (Exception e) {
         MessageLog.log("********exception read = " + e.getMessage());
      }

      this.dirty = false;
      // The snapshot shares this object's serialNumber array, so a later read also changes the
      // serial number held by backup.
      this.backup = new LockSettings(this);
   }

   /**
    * Copies the field values but not dirty or backup; serialNumber is assigned by reference, not
    * copied.
    */
   private void copyFrom(LockSettings other) {
      this.batteryBadLevelThreshold = other.batteryBadLevelThreshold;
      this.batteryGoodLevelThreshold = other.batteryGoodLevelThreshold;
      this.isMountedRight = other.isMountedRight;
      this.soundEnabled = other.soundEnabled;
      this.lockType = other.lockType;
      this.minimumWakeTime = other.minimumWakeTime;
      this.motorOption = other.motorOption;
      this.serialNumber = other.serialNumber;
      this.sessionMaxTime = other.sessionMaxTime;
      this.batteryLowLevel = other.batteryLowLevel;
   }

   @Override
   public final String toString() {
      StringBuilder builder = new StringBuilder();
      builder.append("IsMountedRight: ").append(String.valueOf(this.isMountedRight)).append("\r\n");
      builder.append("motorOption: ").append(String.valueOf(this.motorOption)).append("\r\n");
      builder.append("batteryGoodLevelThreshold: ").append(String.valueOf(this.batteryGoodLevelThreshold)).append("\r\n");
      builder.append("batteryBadLevelThreshold: ").append(String.valueOf(this.batteryBadLevelThreshold)).append("\r\n");
      builder.append("sessionMaxTime: ").append(String.valueOf(this.sessionMaxTime)).append("\r\n");
      builder.append("minimumWakeTime: ").append(String.valueOf(this.minimumWakeTime)).append("\r\n");
      builder.append("lockType: ").append(String.valueOf(this.lockType)).append("\r\n");
      builder.append("isSoundEnabled: ").append(String.valueOf(this.soundEnabled)).append("\r\n");
      builder.append("serialNumber: ").append(new String(this.serialNumber)).append("\r\n");
      if (this.batteryLowLevel != -2) {
         builder.append("batteryLowlevel: ").append(this.batteryLowLevel).append("\r\n");
      }

      return builder.toString();
   }

   /**
    * Throws NullPointerException if read has never run and backup was not assigned.
    */
   private void restoreBackup() {
      this.copyFrom(this.backup);
      this.dirty = false;
   }
}
