package unnamed;

/**
 * Called when an alarm event (such as taking the alarm) has been handled.
 */
public interface AlarmEventCallback {
    void onEvent();
}
