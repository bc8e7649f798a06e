package unnamed;

final class ServiceCheckTask
  implements Runnable
{

  public final void run()
  {
    if(receiver.service.state.session.isNetworkConnected())
      receiver.service.state.session.getVisitStore().check();
  }

  private ServiceCheckReceiver receiver;

  ServiceCheckTask(ServiceCheckReceiver servicecheckreceiver)
  {
    receiver = servicecheckreceiver;
  }
}
