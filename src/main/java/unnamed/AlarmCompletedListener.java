/*
 * Status listener that adds an alarm to the controller's completed list whenever the alarm's
 * current status is Completed.
 */
package unnamed;

final class AlarmCompletedListener implements AlarmStatusListener {
	private AlarmRingController player;

	AlarmCompletedListener(AlarmRingController player2) {
		this.player = player2;
	}

	@Override
	public final void onStatusChanged(Alarm alarm, String s) {
		if("Completed".equals(alarm.status)) {
			player.completedAlarms.addElement(alarm);
		}
	}
}
