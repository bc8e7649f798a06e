/*
 * Runnable that sends the visit store's pending data with no network check of its own;
 * ConditionalSyncReceiver checks before starting it.
 */
package unnamed;

final class SyncTask
  implements Runnable
{

  public final void run()
  {
    receiver.service.applicationState.appServices.getVisitStore().sendPending();
  }

  private ConditionalSyncReceiver receiver;

  SyncTask(ConditionalSyncReceiver conditionalsyncreceiver)
  {
    receiver = conditionalsyncreceiver;
  }
}
