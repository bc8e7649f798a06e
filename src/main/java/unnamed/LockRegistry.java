/*
 * Process-wide registry, created on the first getInstance call, that indexes each registered lock
 * three ways: by location key, by the device address of its tbdn, and from that address to the
 * location key. Lookups return null for unknown keys.
 */
package unnamed;

import java.util.Hashtable;

import se.jalrizo.mobile.lock.Lock;

public final class LockRegistry {
   private static LockRegistry INSTANCE = null;
   private Hashtable byLocationKey = new Hashtable();
   private Hashtable byTbdn = new Hashtable();
   private Hashtable locationKeyByTbdn = new Hashtable();

   private static LockRegistry getInstance() {
      if(INSTANCE == null) {
         INSTANCE = new LockRegistry();
      }

      return INSTANCE;
   }

   private void register(Lock lock) {
      String tbdn = lock.tbdn().deviceAddress;
      String locationKey = lock.locationKey();
      // Hashtable refuses null keys and values: a null location key throws before any table
      // changes, while a null address throws after this first table is already updated.
      this.byLocationKey.put(locationKey, lock);
      this.byTbdn.put(tbdn, lock);
      this.locationKeyByTbdn.put(tbdn, locationKey);
   }

   private Lock findByLocationKey(String locationKey) {
      return this.byLocationKey.containsKey(locationKey)?(Lock)this.byLocationKey.get(locationKey):null;
   }

   private Lock findByTbdn(String tbdn) {
      return this.byTbdn.containsKey(tbdn)?(Lock)this.byTbdn.get(tbdn):null;
   }

   private String locationKeyForTbdn(String tbdn) {
      return this.locationKeyByTbdn.containsKey(tbdn)?(String)this.locationKeyByTbdn.get(tbdn):null;
   }
}
