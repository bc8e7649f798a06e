/*
 * A sync listener whose logout callback only logs a data-removal message; the offline callback is
 * empty.
 */
package unnamed;

import se.evvitor.sttmobile.activity.LockHomeActivity;

public final class LogoutCallbacks
  implements SyncListener
{
  private LockHomeActivity activity;
  
  public LogoutCallbacks(LockHomeActivity activity) {}
  
  @Override
  public final void onLoggedOut()
  {
    MessageLog.log("Removing data");
  }
  
  @Override
  public final void onOffline() {}
}
