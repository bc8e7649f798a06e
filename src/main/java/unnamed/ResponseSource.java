/*
 * A source with start and stop, and a ResponseListener assigned through setListener.
 */
package unnamed;

public interface ResponseSource {
   void start();

   void setListener(ResponseListener listener);

   void stop();
}
