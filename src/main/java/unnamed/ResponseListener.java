/*
 * Callbacks for completion, an error message, a DeviceInfo result and progress.
 */
package unnamed;

public interface ResponseListener {
   void onComplete();

   void onError(String message);

   void onResult(DeviceInfo info);

   void onProgress(int progress);
}
