/*
 * A link in MessageLog's message chain; constructing one with a non-null prev makes it prev's
 * successor.
 */
package unnamed;

final class LogEntry {
  private MessageLog owner;
	String message;
	LogEntry next = null;
	LogEntry previous;

	LogEntry(MessageLog ownerLog, LogEntry prev, LogEntry next, String message0) {
		owner = ownerLog;
		message = message0;
		if (prev != null)
			prev.next = this;
	}

}
