/*
 * Adds a Priority getter to Comparable so tasks can be ordered.
 */
package unnamed;

import io.fabric.sdk.android.services.concurrency.Priority;

public interface PriorityComparable extends Comparable
{
    Priority getPriority();
}
