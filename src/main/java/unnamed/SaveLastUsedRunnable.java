package unnamed;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;

import se.evvitor.sttmobile.activity.LockHomeActivity;
import se.evvitor.sttmobile.activity.LoggConsumer;
import se.evvitor.sttmobile.data.LastusedLockUserMessage;

/**
 * Saves the consumer as a last-used lock user message, written to a file with Java serialization.
 */
public final class SaveLastUsedRunnable
  implements Runnable
{
  private LockHomeActivity activity;
  private LoggConsumer consumer;
  
  public SaveLastUsedRunnable(LockHomeActivity paramLockHomeActivity, LoggConsumer paramLoggConsumer)
  {
    this.activity = paramLockHomeActivity;
    this.consumer = paramLoggConsumer;
  }
  
  @Override
  public final void run()
  {
    LastusedLockUserMessage localLastusedLockUserMessage = new LastusedLockUserMessage();
    localLastusedLockUserMessage.consumer = this.consumer;
    // The queue time is set before serializing so the saved object carries it.
    localLastusedLockUserMessage.setWhenPutIntoQueueTime();
    LastusedLockUserMessageStorage localLastusedLockUserMessageStorage = this.activity.lastUsedStorage;
    String str = this.activity.getApp().getUser().name;
    // Writes are locked on the shared storage object so concurrent saves do not interleave.
    synchronized (localLastusedLockUserMessageStorage)
    {
      try
      {
        // The target file depends on the message and the current user's name.
        File localFile = localLastusedLockUserMessageStorage.getMessageFile(localLastusedLockUserMessage, str);
        ObjectOutputStream localObjectOutputStream = new ObjectOutputStream(new FileOutputStream(localFile));
        try
        {
          localObjectOutputStream.writeObject(localLastusedLockUserMessage);
        }
        finally
        {
          localObjectOutputStream.close();
        }
      }
      catch (IOException localIOException)
      {
        // An IOException is only logged. The message is not retried.
        MessageLog.logError("Failed to save lastlockusers message.", localIOException);
      }
    }
  }
}
