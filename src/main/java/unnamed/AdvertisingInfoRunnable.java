/*
 * Runs as a PriorityRunnable task that loads a ValueFlagPair from the store and saves it back only
 * when it differs from the pair captured at construction.
 */
package unnamed;

final class AdvertisingInfoRunnable
  extends PriorityRunnable
{
  private AdvertisingStore store;
  private ValueFlagPair storedInfo;
  
  AdvertisingInfoRunnable(AdvertisingStore store, ValueFlagPair storedInfo)
  {
    this.store = store;
    this.storedInfo = storedInfo;
  }
  
  @Override
  public final void onRun()
  {
    ValueFlagPair loadedInfo = this.store.load();
    if (!this.storedInfo.equals(loadedInfo))
    {
      FabricLogs.getLogger().log("Fabric", "Asychronously getting Advertising Info and storing it to preferences");
      this.store.save(loadedInfo);
    }
  }
}
