/*
 * Hands out a firmware stream as byte arrays of at most blockSize bytes, keeping one chunk read
 * ahead so hasMoreElements can answer without touching the stream. The constructor opens a stream
 * from the parent's source and reads the first chunk. Each nextElement returns that chunk, reads
 * the next one and adds the returned length to bytesRead.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;

public final class BlockReader implements Enumeration {
   public int bytesRead;
   private FirmwareBlocks parent;
   public int blockSize;
   private InputStream input;
   private byte[] pending;

   public BlockReader(FirmwareBlocks parent, int blockSize) {
      this.blockSize = blockSize;
      this.input = parent.source.openStream();
      this.pending = this.readChunk();
   }

   /**
    * Returns null at end of stream or on IOException, and that null ends the enumeration. A short
    * read yields a trimmed array, and this can happen before the last block.
    */
   private byte[] readChunk() {
      Object chunk;
      try {
         byte[] buffer = new byte[this.blockSize];
         int count = this.input.read(buffer);
         chunk = null;
         if (count != -1) {
            if (count != this.blockSize) {
               byte[] trimmed = new byte[count];
               System.arraycopy(buffer, 0, trimmed, 0, count);
               chunk = trimmed;
            } else {
               chunk = buffer;
            }
         }
      } catch (IOException e) {
         e.printStackTrace();
         chunk = null;
      }

      return (byte[])chunk;
   }

   @Override
   public final Object nextElement() {
      // Valid only while hasMoreElements is true; otherwise current is null and current.length
      // throws NullPointerException.
      byte[] current = this.pending;
      this.pending = this.readChunk();
      this.bytesRead += current.length;
      return current;
   }

   @Override
   public final boolean hasMoreElements() {
      return this.pending != null;
   }

   public final byte[] nextBlock() {
      return (byte[])this.nextElement();
   }

   public final int getBlockSize() {
      return this.blockSize;
   }

   public final int getBytesRead() {
      return this.bytesRead;
   }
}
