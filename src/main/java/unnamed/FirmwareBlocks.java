/*
 * Describes a firmware transfer and produces its blocks. write serialises a header of the version
 * target, total size, blockId, last block index and the data bytes. Each call to blocks opens a
 * fresh BlockReader over the image stream. The block size is set to 128, and the last constructor
 * argument is not stored.
 */
package unnamed;

import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;

import se.jalrizo.mobile.commonlock.FirmwareVersion;

public final class FirmwareBlocks {
   private FirmwareVersion version;
   FirmwareImage source;
   private byte[] data;
   public int totalSize;
   private int blockId;
   private int blockSize;

   private int getBlockId() {
      return this.blockId;
   }

   public FirmwareBlocks(FirmwareImage firmwareImage, FirmwareVersion version, byte[] firmwarecheckSum, int firmwarechecksum, int requestedBlockSize) {
      this.version = version;
      this.source = firmwareImage;
      this.data = firmwarecheckSum;
      this.totalSize = firmwareImage.getLength();
      this.blockId = firmwarechecksum;
      this.blockSize = 128;
   }

   public final void write(DataOutputStream out) throws IOException {
      out.write(this.version.getTarget());
      out.writeInt(this.totalSize);
      out.writeInt(this.blockId);
      // Index of the last block, rounding up: 1000 bytes give (1000 + 127) / 128 - 1 = 7, so
      // blocks 0 to 7, while 0 bytes give -1.
      short lastBlockIndex = (short)((this.totalSize + this.blockSize - 1) / this.blockSize - 1);
      out.writeShort(lastBlockIndex);
      out.write(this.data);
   }

   public final Enumeration blocks() {
      return new BlockReader(this, this.blockSize);
   }

   private FirmwareVersion getVersion() {
      return this.version;
   }

   public final int getTotalSize() {
      return this.totalSize;
   }

   /**
    * Equality depends only on blockId, and any other type yields false through the caught
    * ClassCastException.
    */
   @Override
   public final boolean equals(Object other) {
      boolean same = false;
      if (other == null) {
         return false;
      }

      try {
         FirmwareBlocks blocks = (FirmwareBlocks)other;
         MessageLog.log(this.blockId + "==" + blocks.blockId);
         if (blocks.blockId == this.blockId) {
            same = true;
         }
      } catch (ClassCastException e) {
         ;
      }

      return same;
   }
}
