/*
 * A sync listener whose logout callback only logs that data removal is starting; going offline
 * does nothing.
 */
package unnamed;

import se.evvitor.sttmobile.activity.LockHomeActivity;

public final class CleanupCallbacks
  implements SyncListener
{
  private LockHomeActivity activity;
  
  public CleanupCallbacks(LockHomeActivity activity) {}
  
  @Override
  public final void onLoggedOut()
  {
    MessageLog.log("Removing data");
  }
  
  @Override
  public final void onOffline() {}
}
