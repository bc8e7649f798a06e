/*
 * Receives a Vector of found locks, or a plain signal that a search ended.
 */
package unnamed;

import java.util.Vector;

public interface LockListCallback {
    void onLocksFound(Vector locks);

    void onSearchCompleted();
}
