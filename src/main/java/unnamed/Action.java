package unnamed;

/**
 * Shows a newly arrived alarm; AlarmRingController calls it, AlarmLauncher implements it.
 */
public interface Action {
    void triggerAlarm();
}
