/*
 * Stops and releases the reminder ring player about one second after it starts, then clears the
 * shared reference; failures are logged.
 */
package unnamed;

final class RingerStopRunnable implements Runnable {

    @Override
    public final synchronized void run() {
        try {
            if (AlarmRingController.alarmPlayer != null) {
                // wait serves as a one-second pause on this runnable's monitor, which the
                // synchronized method already holds.
                wait(1000);
                AlarmRingController.alarmPlayer.stop();
                AlarmRingController.alarmPlayer.release();
                AlarmRingController.alarmPlayer = null;
            }
        } catch (InterruptedException e) {
            MessageLog.logError("ringer error: " + e, e);
        } catch (Exception e) {
        	MessageLog.logError(" ringer error: " + e, e);
        }
    }
}
