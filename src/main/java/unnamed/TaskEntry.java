/*
 * Pairs a task message with a time so that TaskMessageQueue's PriorityQueue polls the earliest
 * entry first. compareTo casts its argument to TaskEntry and compares only the times, returning 0
 * for equal times.
 */
package unnamed;

import se.evvitor.sttmobile.data.TaskMessage;

final class TaskEntry implements Comparable {
	private long time;
	private TaskMessageQueue owner;  
    TaskMessage message;

    public TaskEntry(TaskMessageQueue owner, TaskMessage message, long time) {
        this.message = message;
        this.time = time;
    }

    public final TaskMessage getMessage() {
        return message;
    }

	@Override
	public final int compareTo(Object o2) {
		return compareWith((TaskEntry) o2);
	}

    private int compareWith(TaskEntry otherEntry) {
        long otherTime = otherEntry.time;
        return (time > otherTime) ? 1 : ((time < otherTime) ? -1 : 0);
    }
}
