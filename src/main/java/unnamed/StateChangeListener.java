/*
 * When the alarm's own status is Revoked or Completed and the reported status is Monitored, marks
 * the alarm Completed and removes the owner's statusListener from it.
 */
package unnamed;

final class StateChangeListener implements AlarmStatusListener {

    private AlarmMonitor owner;

    StateChangeListener(AlarmMonitor owner) {
        this.owner = owner;
    }

    @Override
    public final void onStatusChanged(Alarm alarm, String status) {
        if (("Revoked".equals(alarm.status) || "Completed".equals(alarm.status)) && status.equals("Monitored")) {
            alarm.setStatus("Completed");
            alarm.removeListener(owner.statusListener);
        }
    }
}
