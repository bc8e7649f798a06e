/*
 * Holds the lock's motor timing and current-limit record and converts it to and from the device
 * byte layout. read fills the thirteen fixed fields and may pick up a boost time and a hold time
 * from trailing bytes. It then snapshots the result into backup and clears modified; the public
 * setters set modified, and restoreBackup rolls back to the snapshot. hardCurrentBoostTime and
 * holdTimeUnlock use -2 to mean the device did not send them, and write and toString skip them in
 * that case.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class LockTimings {
   public int minTimeLock;
   public int minTimeUnlock;
   public int maxTimeLock;
   public int maxTimeUnlock;
   public int bumpLimitLock;
   public int slopeLimitLock;
   public int bumpLengthLock;
   public int bumpLimitUnlock;
   public int slopeLimitUnlock;
   public int bumpLengthUnlock;
   public int hardDropLimit;
   public int hardCurrentLimit;
   public int hardCurrentDerivateLimit;
   /**
    * -2 means not received; write sends this field as one byte.
    */
   public int hardCurrentBoostTime = -2;
   /**
    * -2 means not received; write sends this field as a 2-byte short.
    */
   public int holdTimeUnlock = -2;
   public boolean modified;
   public LockTimings backup;

   public LockTimings() {
   }

   public LockTimings(LockTimings other) {
      this.copyFrom(other);
   }

   public final int getMaxTimeUnlock() {
      return this.maxTimeUnlock;
   }

   public final int getHardCurrentBoostTime() {
      return this.hardCurrentBoostTime;
   }

   public final void setMaxTimeUnlock(int value) {
      this.maxTimeUnlock = value;
      this.modified = true;
   }

   /**
    * Stores 1000 in maxTimeLock; the argument is not read.
    */
   public final void resetMaxTimeLock(int value) {
      this.maxTimeLock = 1000;
      this.modified = true;
   }

   public final void setHardCurrentBoostTime(int value) {
      this.hardCurrentBoostTime = value;
      this.modified = true;
   }

   public final void setHoldTimeUnlock(int value) {
      this.holdTimeUnlock = value;
      this.modified = true;
   }

   public final int getHoldTimeUnlock() {
      return this.holdTimeUnlock;
   }

   private boolean isModified() {
      return this.modified;
   }

   public void markModified() {
      this.modified = true;
   }

   private void clearModified() {
      this.modified = false;
   }

   /**
    * Fills in the current limit and the time windows and marks the record modified; the other
    * fields keep their values.
    */
   private void setDefaults() {
      this.hardCurrentLimit = 50000;
      this.minTimeUnlock = 50;
      this.minTimeLock = 50;
      this.maxTimeUnlock = 1500;
      this.maxTimeLock = 1500;
      this.modified = true;
   }

   /**
    * Needs backup, which read assigns, and clears modified because the values again match the last
    * read.
    */
   private void restoreBackup() {
      this.copyFrom(this.backup);
      this.modified = false;
   }

   /**
    * The fixed part is thirteen shorts, 26 bytes, followed by an optional boost byte and an
    * optional hold short, so 26 to 29 bytes.
    */
   public final void write(DataOutputStream out) throws IOException {
      out.writeShort(this.minTimeLock);
      out.writeShort(this.minTimeUnlock);
      out.writeShort(this.maxTimeLock);
      out.writeShort(this.maxTimeUnlock);
      out.writeShort(this.bumpLimitLock);
      out.writeShort(this.slopeLimitLock);
      out.writeShort(this.bumpLengthLock);
      out.writeShort(this.bumpLimitUnlock);
      out.writeShort(this.slopeLimitUnlock);
      out.writeShort(this.bumpLengthUnlock);
      // The eleventh slot always carries 0xFFFF, so hardDropLimit read from the device is not sent
      // back.
      out.writeShort('\uffff');
      out.writeShort(this.hardCurrentLimit);
      out.writeShort(this.hardCurrentDerivateLimit);

      try {
         if (this.hardCurrentBoostTime != -2) {
            // write(int) sends only the low 8 bits, so boost values above 255 wrap.
            out.write(this.hardCurrentBoostTime);
         }

         if (this.holdTimeUnlock != -2) {
            out.writeShort(this.holdTimeUnlock);
         }
      } catch (Exception e) {
         MessageLog.log("********hardCurrentBoostTime writeShort = " + e.getMessage());
      }

   }

   public final void read(DataInputStream in) throws IOException {
      // Masking with 0xFFFF makes each short unsigned, 0 to 65535.
      this.minTimeLock = in.readShort() & '\uffff';
      this.minTimeUnlock = in.readShort() & '\uffff';
      this.maxTimeLock = in.readShort() & '\uffff';
      this.maxTimeUnlock = in.readShort() & '\uffff';
      this.bumpLimitLock = in.readShort() & '\uffff';
      this.slopeLimitLock = in.readShort() & '\uffff';
      this.bumpLengthLock = in.readShort() & '\uffff';
      this.bumpLimitUnlock = in.readShort() & '\uffff';
      this.slopeLimitUnlock = in.readShort() & '\uffff';
      this.bumpLengthUnlock = in.readShort() & '\uffff';
      this.hardDropLimit = in.readShort() & '\uffff';
      this.hardCurrentLimit = in.readShort() & '\uffff';
      this.hardCurrentDerivateLimit = in.readShort() & '\uffff';

      try {
         // The boost byte is taken only when exactly 3 bytes remain, a boost byte plus a hold
         // short. With 1 or 2 bytes left, the field stays unchanged.
         if (in.available() > 0) {
            MessageLog.log("Read hardCurrentBoostTime: " + in.available());
            if (in.available() == 3) {
               this.hardCurrentBoostTime = in.read();
            }

            MessageLog.log("Read hardCurrentBoostTime: " + this.hardCurrentBoostTime);
         }
      } catch (Exception e) {
         MessageLog.log("********hardCurrentBoostTime read = " + e.getMessage());
      }

      try {
         if (in.available() > 0) {
            int available = in.available();
            MessageLog.log("Read holdTimeUnlock: " + available);
            // The hold time is read only once a boost value exists and exactly 2 bytes remain. On
            // a fresh object, 3 trailing bytes give boost from the first byte and hold from the
            // next two. A single trailing byte leaves boost at -2, and that byte is drained below.
            if (this.hardCurrentBoostTime != -2) {
               if (available == 2) {
                  // Unlike the fixed fields, the hold time is read signed, without the 0xFFFF
                  // mask.
                  this.holdTimeUnlock = in.readShort();
               }
            } else {
               for(int i = 0; i < available; ++i) {
                  in.read();
               }
            }

            MessageLog.log("Read holdTimeUnlock: " + this.holdTimeUnlock);
         }
      } catch (Exception e) {
         MessageLog.log("********holdTimeUnlock read = " + e.getMessage());
      }

      this.modified = false;
      this.backup = new LockTimings(this);
   }

   /**
    * Copies all fifteen value fields but not modified or backup.
    */
   private void copyFrom(LockTimings other) {
      this.minTimeLock = other.minTimeLock;
      this.minTimeUnlock = other.minTimeUnlock;
      this.maxTimeLock = other.maxTimeLock;
      this.maxTimeUnlock = other.maxTimeUnlock;
      this.bumpLimitLock = other.bumpLimitLock;
      this.slopeLimitLock = other.slopeLimitLock;
      this.bumpLengthLock = other.bumpLengthLock;
      this.bumpLimitUnlock = other.bumpLimitUnlock;
      this.slopeLimitUnlock = other.slopeLimitUnlock;
      this.bumpLengthUnlock = other.bumpLengthUnlock;
      this.hardDropLimit = other.hardDropLimit;
      this.hardCurrentLimit = other.hardCurrentLimit;
      this.hardCurrentDerivateLimit = other.hardCurrentDerivateLimit;
      this.hardCurrentBoostTime = other.hardCurrentBoostTime;
      this.holdTimeUnlock = other.holdTimeUnlock;
   }

   /**
    * Puts each field on its own CRLF-ended line and leaves out the two optional fields while they
    * are -2.
    */
   @Override
   public final String toString() {
      StringBuilder builder = new StringBuilder();
      builder.append("minTimeLock: ").append(String.valueOf(this.minTimeLock)).append("\r\n");
      builder.append("minTimeUnlock: ").append(String.valueOf(this.minTimeUnlock)).append("\r\n");
      builder.append("maxTimeLock: ").append(String.valueOf(this.maxTimeLock)).append("\r\n");
      builder.append("maxTimeUnlock: ").append(String.valueOf(this.maxTimeUnlock)).append("\r\n");
      builder.append("bumpLimitLock: ").append(String.valueOf(this.bumpLimitLock)).append("\r\n");
      builder.append("slopeLimitLock: ").append(String.valueOf(this.slopeLimitLock)).append("\r\n");
      builder.append("bumpLengthLock: ").append(String.valueOf(this.bumpLengthLock)).append("\r\n");
      builder.append("bumpLimitUnlock: ").append(String.valueOf(this.bumpLimitUnlock)).append("\r\n");
      builder.append("slopeLimitUnlock: ").append(String.valueOf(this.slopeLimitUnlock)).append("\r\n");
      builder.append("bumpLengthUnlock: ").append(String.valueOf(this.bumpLengthUnlock)).append("\r\n");
      builder.append("hardDropLimit: ").append(String.valueOf(this.hardDropLimit)).append("\r\n");
      builder.append("hardCurrentLimit: ").append(String.valueOf(this.hardCurrentLimit)).append("\r\n");
      builder.append("hardCurrentDerivateLimit: ").append(String.valueOf(this.hardCurrentDerivateLimit)).append("\r\n");
      if (this.hardCurrentBoostTime != -2) {
         builder.append("hardCurrentBoostTime: ").append(String.valueOf(this.hardCurrentBoostTime)).append("\r\n");
      }

      if (this.holdTimeUnlock != -2) {
         builder.append("holdTimeUnlock: ").append(String.valueOf(this.holdTimeUnlock)).append("\r\n");
      }

      return builder.toString();
   }
}
