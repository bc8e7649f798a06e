/*
 * Receives a service and whether the user has just checked or unchecked it.
 */
package unnamed;

import se.evvitor.sttmobile.data.Service;

public abstract interface ServiceCheckedListener
{
  public abstract void onServiceChecked(Service service, boolean checked);
}
