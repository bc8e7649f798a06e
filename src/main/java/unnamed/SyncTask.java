package unnamed;

final class SyncTask
  implements Runnable
{

  public final void run()
  {
    receiver.service.state.session.getVisitStore().check();
  }

  private ConditionalSyncReceiver receiver;

  SyncTask(ConditionalSyncReceiver conditionalsyncreceiver)
  {
    receiver = conditionalsyncreceiver;
  }
}
