package unnamed;

import java.io.IOException;

/**
 * Polls once a second; after the deadline passes it closes the underlying stream, releasing a
 * blocked read, and exits.
 * It also exits once finished is set.
 */
final class TimeoutCloser implements Runnable {
   private TimedMessageStream stream;

   TimeoutCloser(TimedMessageStream stream) {
      this.stream = stream;
   }

   @Override
   public final void run() {
      while(!this.stream.finished) {
         if (!this.stream.isTimedOut()) {
            try {
               Thread.sleep(1000L);
            } catch (InterruptedException ignored) {
               ;
            }
         } else {
            try {
               this.stream.delegate.close();
            } catch (IOException ignored) {
               ;
            }
            break;
         }
      }

   }
}
