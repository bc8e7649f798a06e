package unnamed;

import se.evvitor.sttmobile.visit.Visit;

/**
 * Observer of a visit's status, told after each status change.
 */
public interface ServiceRegistry {
    void insert(Visit visit);
}
