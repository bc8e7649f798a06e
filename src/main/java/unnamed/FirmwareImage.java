/*
 * Holds a firmware version and its store, and works out the image length by reading the whole
 * firmware stream once at construction. openStream opens a new stream from the store on each call,
 * keyed by the version's string form. Both computeLength and the BlockReader reached through
 * toPacket rely on it. With the no-argument constructor, length stays -1.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;

import se.jalrizo.mobile.commonlock.FirmwareVersion;

public class FirmwareImage {
   public int length;
   public FirmwareVersion version;
   public FirmwareStore store;
   public byte[] data;

   public InputStream openStream() {
      return new DelegatingInputStream(this.store.openFirmwareInputStream(this.version.toString()));
   }

   public int getLength() {
      return length;
   }

   /**
    * Passes data and the store's checksum for this version into the FirmwareBlocks constructor.
    */
   public FirmwareBlocks toPacket() {
      return new FirmwareBlocks(this, this.version, this.data, this.store.getChecksum(this.version.toString()), 128);
   }

   public FirmwareImage() {
      this.length = -1;
   }

   public FirmwareImage(FirmwareVersion version, byte[] firmware, LockFirmwareStorage firmwarestorage) {
      this.length = -1;
      this.version = version;
      this.data = firmware;
      this.store = firmwarestorage;
      this.length = this.computeLength();
   }

   public FirmwareImage(FirmwareVersion version, LockFirmwareStorage firmwarestorage) {
      this.length = -1;
      this.version = version;
      this.store = firmwarestorage;
      this.length = this.computeLength();
   }

   /**
    * Counts bytes one at a time until end of stream; if reading fails, it returns the count
    * reached so far.
    */
   public int computeLength() {
      InputStream stream = null;
      int count = 0;

      try {
         stream = this.openStream();

         while(stream.read() != -1) {
            ++count;
         }
      } catch (IOException e) {
         e.printStackTrace();
      } finally {
         if (stream != null) {
            try {
               stream.close();
            } catch (IOException ignored) {
               ;
            }
         }

      }

      return count;
   }
}
