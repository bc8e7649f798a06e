/*
 * Wraps bytes into frames. The first write after a flush opens a frame with 192, and each byte is
 * escaped and added to a running checksum. flush closes the frame with the checksum and 193, then
 * sends the buffered bytes to the wrapped stream; nothing reaches that stream before flush.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public final class FrameEncoder extends OutputStream {
   private boolean frameStarted;
   private boolean frameEnded;
   private int checksum;
   private ByteArrayOutputStream buffer;
   private OutputStream out;

   public FrameEncoder(OutputStream out) {
      this.buffer = new ByteArrayOutputStream();
      this.out = out;
   }

   @Override
   public final void write(int value) {
      value &= 255;
      if (!this.frameStarted) {
         this.writeEscaped(192);
         this.frameStarted = true;
         this.checksum = 0;
      }

      this.checksum += value;
      // frame markers and the escape byte itself are escaped
      if (value == 125 || value == 192 || value == 193) {
         this.writeEscaped(125);
         value ^= 32;
      }

      this.writeEscaped(value);
   }

   @Override
   public final void flush() throws IOException {
      if (this.frameStarted) {
         // Example: payload 16, 192 gives checksum 208 and output 192, 16, 125, 224, 208, 193. The
         // checksum byte itself goes through write, so it is escaped if needed.
         this.write(this.checksum % 256);
         this.writeEscaped(193);
         this.frameStarted = false;
      }

      this.out.write(this.buffer.toByteArray());
      this.buffer.reset();
      this.out.flush();
   }

   private void writeEscaped(int value) {
      DebugLog.logByte(value);
      this.buffer.write(value);
   }

   @Override
   public final void close() throws IOException {
      this.out.close();
   }
}
