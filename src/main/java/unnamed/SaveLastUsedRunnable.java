/*
 * Saves the given consumer as a last-used lock user message. A new message is timestamped, the
 * activity's storage supplies a per-user file, and the message is written there with Java
 * serialization. Writing happens while holding the storage object's lock, so writers that
 * synchronize on the same storage don't interleave.
 */
package unnamed;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;

import se.evvitor.sttmobile.activity.LockHomeActivity;
import se.evvitor.sttmobile.activity.LoggConsumer;
import se.evvitor.sttmobile.data.LastusedLockUserMessage;

public final class SaveLastUsedRunnable
  implements Runnable
{
  private LockHomeActivity activity;
  private LoggConsumer consumer;
  
  public SaveLastUsedRunnable(LockHomeActivity activity, LoggConsumer consumer)
  {
    this.activity = activity;
    this.consumer = consumer;
  }
  
  @Override
  public final void run()
  {
    LastusedLockUserMessage message = new LastusedLockUserMessage();
    message.consumer = this.consumer;
    message.setWhenPutIntoQueueTime();
    LastusedLockUserMessageStorage storage = this.activity.lastUsedStorage;
    String userName = this.activity.getApp().getUser().name;
    synchronized (storage)
    {
      try
      {
        File file = storage.getMessageFile(message, userName);
        ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file));
        try
        {
          out.writeObject(message);
        }
        finally
        {
          // Closing in finally releases the file even if writeObject throws; the IOException is
          // then logged and the run ends.
          out.close();
        }
      }
      catch (IOException e)
      {
        MessageLog.logError("Failed to save lastlockusers message.", e);
      }
    }
  }
}
