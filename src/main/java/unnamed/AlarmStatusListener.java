/*
 * Callback that receives the changed alarm and the status it had before the change.
 */
package unnamed;

public interface AlarmStatusListener {
	public abstract void onStatusChanged(Alarm alarm, String status);
}
