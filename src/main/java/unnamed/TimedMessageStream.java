/*
 * Reads framed, checksummed messages from the wrapped stream and serves their payload bytes one at
 * a time. When the current message is used up, read calls readMessage, which waits for input,
 * strips frame and escape bytes, checks the trailing checksum and returns the payload without it.
 * Each message starts a TimeoutCloser thread, which closes the wrapped stream once the deadline
 * passes; finished tells that thread to stop.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

import se.jalrizo.mobile.commonlock.LockException;
import se.jalrizo.mobile.commonlock.TimedOutException;

public final class TimedMessageStream extends DelegatingInputStream {
   private static final int NONE = -1;
   /**
    * Payload of the message being served; null before the first read.
    */
   InputStream current;
   boolean finished;
   private long deadline;
   private long hardDeadline = System.currentTimeMillis() + 10000L;
   private int timeoutMillis;

   public TimedMessageStream(InputStream inputStream, int timeoutMillis) {
      super(inputStream);
      this.timeoutMillis = timeoutMillis;
   }

   @Override
   public final int read() throws IOException {
      // A new message is fetched only when the current one has no bytes left, so reads continue
      // across message boundaries.
      if (this.current == null || this.current.available() == 0) {
         this.current = this.readMessage();
      }

      return this.current.read();
   }

   /**
    * Returns -1 only if the very first byte read is -1. Otherwise it returns the count read before
    * a -1, or length when the buffer is filled.
    */
   @Override
   public final int read(byte[] buffer, int offset, int length) throws IOException {
      int index;
      int value;
      for(index = offset; index < offset + length; buffer[index++] = (byte)(value & 255)) {
         value = this.read();
         if (value == -1) {
            if (index == offset) {
               length = -1;
            } else {
               length = index - offset;
            }
            break;
         }
      }

      return length;
   }

   final boolean isTimedOut() {
      return System.currentTimeMillis() > this.deadline;
   }

   private boolean isHardTimedOut() {
      return System.currentTimeMillis() > this.hardDeadline;
   }

   private InputStream readMessage() throws IOException {
      ByteArrayOutputStream message = new ByteArrayOutputStream();
      boolean started = false;
      int previous = -1;
      DebugLog.log("Reading entire msg...");
      this.deadline = System.currentTimeMillis() + this.timeoutMillis;
      this.finished = false;
      (new Thread(new TimeoutCloser(this))).start();

      try {
         while(!this.isTimedOut()) {
            int waited;
            int value;
            if (!started) {
               waited = 0;

               // wait up to 150 * 50 ms for the first byte
               while(this.delegate.available() == 0 && waited < 150) {
                  ++waited;

                  try {
                     Thread.sleep(50L);
                  } catch (InterruptedException ignored) {
                     ;
                  }
               }

               // Thrown only when the wait loop ran out, about 7.5 seconds with no byte available.
               if (waited == 150) {
                  DebugLog.log("---------------varning LockException --------------");
                  throw new LockException(232);
               }

               started = true;
            }

            value = this.delegate.read();
            DebugLog.logByte(value);
            if (value == -1) {
               throw new EOFException("Unexpected EOF.");
            }

            // 192 starts a frame, 193 ends it, 125 escapes the next byte
            if (value != 192 && value != 125) {
               if (value == 193) {
                  DebugLog.log("---");
                  byte[] frame = message.toByteArray();
                  verifyChecksum(frame);
                  // The last byte before 193 is the checksum, and the returned stream stops one
                  // byte short of it.
                  return new ByteArrayInputStream(frame, 0, message.size() - 1);
               }

               // Example: the sequence 125, 224 stores 192, since 224 XOR 32 is 192.
               message.write(previous == 125 ? value ^ 32 : value);
            }

            previous = value;
         }
      } finally {
         // Tells the TimeoutCloser thread to exit, whether the message arrived or an exception
         // left the loop.
         this.finished = true;
      }

      throw new TimedOutException();
   }

   /**
    * The checksum is the sum of all preceding bytes modulo 256: frame 1, 2, 3 passes because 1 + 2
    * = 3.
    */
   private static void verifyChecksum(byte[] frame) throws IOException {
      int expected = frame[frame.length - 1] & 255;
      int sum = 0;

      for(int i = 0; i < frame.length - 1; ++i) {
         sum += frame[i] & 255;
      }

      if (sum % 256 != expected) {
         throw new IOException("Bad checksum. Summed " + sum % 256 + " expected " + expected);
      }
   }

   /**
    * Consumes count payload bytes through read, fetching further messages as needed, and returns
    * count.
    */
   private long skipBytes(int count) throws IOException {
      int skipped;
      for(skipped = 0; skipped < count; ++skipped) {
         this.read();
      }

      return skipped;
   }

   /**
    * Counts only the rest of the current message, not bytes still waiting in the wrapped stream.
    */
   @Override
   public final int available() throws IOException {
      return this.current == null ? 0 : this.current.available();
   }
}
