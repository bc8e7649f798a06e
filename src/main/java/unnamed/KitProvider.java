/*
 * Interface for anything that hands out its kits as an untyped collection.
 */
package unnamed;

import java.util.Collection;

public interface KitProvider {
    Collection getKits();
}
