/*
 * Runs on the UI thread after LockLoadRunnable has stored the log entries, appending each one to
 * the log adapter.
 */
package unnamed;

import java.util.Iterator;

import se.evvitor.sttmobile.activity.LockHomeActivity;
import se.evvitor.sttmobile.activity.LoggConsumer;

final class UpdateLockListTask implements Runnable
{
   private LockLoadRunnable task;

   UpdateLockListTask(LockLoadRunnable task)
   {
      this.task = task;
   }

   public final void run()
   {
      // Entries are appended; items already in the adapter are not removed first.
      for (Iterator it = LockHomeActivity.getLogEntries(task.activity).iterator(); it.hasNext();)
      {
         task.activity.logAdapter.add((LoggConsumer) it.next());
      }

      // One explicit notification after the loop tells the list that the adapter's data changed.
      task.activity.logAdapter.notifyDataSetChanged();
   }
}
