package unnamed;

/**
 * Marks a message that ConnectionManager.enqueueFromSource puts right after the message at the
 * head of the out queue instead of at its end.
 */
public interface PriorityMessage {
}
