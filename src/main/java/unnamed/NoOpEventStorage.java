/*
 * Satisfies EventStorage by discarding every event. rollFileOver always reports false and
 * getFilesSender returns null, so callers must tolerate a missing sender.
 */
package unnamed;

public class NoOpEventStorage implements EventStorage {
    @Override public void sendEvents() {}
    @Override public void deleteAllEvents() {}
    @Override public boolean rollFileOver() { return false; }
    @Override public void cancelTimeBasedFileRollOver() {}
    @Override public void scheduleTimeBasedRollOverIfNeeded() {}
    @Override public void recordEvent(Object event) {}
    @Override public FilesSender getFilesSender() { return null; }
}
