/*
 * Single-method callback that is passed an Alarm.
 */
package unnamed;

public interface StatusCallback {
    void onStatus(final Alarm alarm);
}
