/*
 * Holds the program and hardware identification read from the device as nine single bytes. read
 * fills them in a fixed order and clears dirty. toVersionString formats the first three as a
 * dotted version, and toString lists all nine. The copy constructor and copyFrom copy only the
 * nine values, not dirty or backup.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public final class ProgramVersion {
   public boolean dirty;
   private ProgramVersion backup;
   public int programVersion;
   public int programSubVersion;
   public int programBuild;
   public int bc4Major;
   public int bc4Minor;
   public int programTypeCodeHigh;
   public int programTypeCodeLow;
   public int hardwareTypeHigh;
   public int hardwareTypeLow;

   /**
    * Copies the nine identification bytes; dirty starts false and backup null.
    */
   public ProgramVersion(ProgramVersion other) {
      this.programVersion = other.programVersion;
      this.programSubVersion = other.programSubVersion;
      this.programBuild = other.programBuild;
      this.bc4Major = other.bc4Major;
      this.bc4Minor = other.bc4Minor;
      this.programTypeCodeHigh = other.programTypeCodeHigh;
      this.programTypeCodeLow = other.programTypeCodeLow;
      this.hardwareTypeHigh = other.hardwareTypeHigh;
      this.hardwareTypeLow = other.hardwareTypeLow;
   }

   public ProgramVersion() {
   }

   private void copyFrom(ProgramVersion other) {
      this.programVersion = other.programVersion;
      this.programSubVersion = other.programSubVersion;
      this.programBuild = other.programBuild;
      this.bc4Major = other.bc4Major;
      this.bc4Minor = other.bc4Minor;
      this.programTypeCodeHigh = other.programTypeCodeHigh;
      this.programTypeCodeLow = other.programTypeCodeLow;
      this.hardwareTypeHigh = other.hardwareTypeHigh;
      this.hardwareTypeLow = other.hardwareTypeLow;
   }

   /**
    * Each value comes from in.read, so it is 0 to 255, or -1 once the stream has ended. The order
    * is program version, subversion, build, two bc4 bytes, program type code high then low, and
    * hardware type high then low.
    */
   public final void read(DataInputStream in) throws IOException {
      this.programVersion = in.read();
      this.programSubVersion = in.read();
      this.programBuild = in.read();
      this.bc4Major = in.read();
      this.bc4Minor = in.read();
      this.programTypeCodeHigh = in.read();
      this.programTypeCodeLow = in.read();
      this.hardwareTypeHigh = in.read();
      this.hardwareTypeLow = in.read();
      this.dirty = false;
      new ProgramVersion(this);
   }

   /**
    * dirty is set only by markDirty and cleared by read and clearDirty.
    */
   private boolean isDirty() {
      return this.dirty;
   }

   private void markDirty() {
      this.dirty = true;
   }

   private void clearDirty() {
      this.dirty = false;
   }

   /**
    * Example: version 2, subversion 5 and build 17 give "2.5.17".
    */
   public final String toVersionString() {
      StringBuilder builder = new StringBuilder();

      try {
         builder.append(String.valueOf(this.programVersion));
         builder.append(".");
         builder.append(String.valueOf(this.programSubVersion));
         builder.append(".");
         builder.append(String.valueOf(this.programBuild));
      } catch (Exception e) {
         ;
      }

      return builder.toString();
   }

   /**
    * One labelled, CRLF-ended line per field, in the order read uses.
    */
   @Override
   public final String toString() {
      StringBuilder builder = new StringBuilder();
      builder.append("programversion: ").append(String.valueOf(this.programVersion)).append("\r\n");
      builder.append("programsubversion: ").append(String.valueOf(this.programSubVersion)).append("\r\n");
      builder.append("programbuild: ").append(String.valueOf(this.programBuild)).append("\r\n");
      builder.append("bc4major: ").append(String.valueOf(this.bc4Major)).append("\r\n");
      builder.append("bc4minor: ").append(String.valueOf(this.bc4Minor)).append("\r\n");
      builder.append("programtypecode_h: ").append(String.valueOf(this.programTypeCodeHigh)).append("\r\n");
      builder.append("programtypecode_l: ").append(String.valueOf(this.programTypeCodeLow)).append("\r\n");
      builder.append("hardware_type_h: ").append(String.valueOf(this.hardwareTypeHigh)).append("\r\n");
      builder.append("hardware_type_l: ").append(String.valueOf(this.hardwareTypeLow)).append("\r\n");
      return builder.toString();
   }
}
