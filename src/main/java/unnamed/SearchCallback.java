package unnamed;

import java.util.Vector;

/**
 * Receives the matched locks, or a signal that a search ended.
 */
public interface SearchCallback {
    void onLocksFound(Vector locks);

    void onSearchCompleted();
}
