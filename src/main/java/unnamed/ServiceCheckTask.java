/*
 * Runnable that sends the visit store's pending data only if the network is connected when it runs
 * on its own thread.
 */
package unnamed;

final class ServiceCheckTask
  implements Runnable
{

  public final void run()
  {
    if(receiver.service.applicationState.appServices.isNetworkConnected())
      receiver.service.applicationState.appServices.getVisitStore().sendPending();
  }

  private ServiceCheckReceiver receiver;

  ServiceCheckTask(ServiceCheckReceiver servicecheckreceiver)
  {
    receiver = servicecheckreceiver;
  }
}
