/*
 * Tracks alarms in the monitored state and reminds the user about them. Alarms loaded from storage
 * go into a shared vector, and each load or newly monitored alarm schedules a wake-up broadcast
 * through the system alarm service. When the check runs with a user logged in, the first alarm
 * triggers a ring and a posted handler task, unless something is already ringing or the alarm
 * screen shows. The broadcast is then scheduled again. Completed alarms are read separately, after
 * alarms older than the retention setting are deleted.
 */
package unnamed;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Handler;
import android.os.SystemClock;

import java.io.IOException;
import java.util.Date;
import java.util.Vector;

import se.evvitor.sttmobile.ApplicationState;
import se.evvitor.sttmobile.activity.AlarmActivity;

public final class AlarmMonitor {
	private Vector alarms;
	private AlarmManager alarmManager = null;
	final Handler handler;
	final Runnable monitorTask;
	AlarmStatusListener statusListener;
	private SessionManager app;

	public AlarmMonitor(SessionManager sessionManager) {
		handler = new Handler();
		monitorTask = new ToastRunnable(this);
		// Listener attached to each alarm passed to monitor.
		statusListener = new StateChangeListener(this);
		app = sessionManager;
	}

	public final void monitor(Alarm alarm) {
		MessageLog.log("Monitoring alarm.");
		// The status is set before the listener is attached, so this change does not reach the
		// monitor's own listener.
		alarm.setStatus("Monitored");
		alarm.addListener(statusListener);
		scheduleMonitorCheck();
	}

	@SuppressWarnings("unused")
	private Vector reloadAlarms() {
		return restoreAlarms();
	}

	public final Vector loadAlarmsFrom(Context context) {
		return loadAlarms(context);
	}

	public final Vector getAlarms() {
		// Returns completed alarms read from storage after old ones are purged, not the loaded
		// monitored vector.
		return getCompletedAlarms();
	}

	public static void noOp() {
		return;
	}

	/**
	 * Reads every row of the monitored-alarms cursor and skips rows that yield null. An error is
	 * logged and keeps the alarms read so far, and the cursor is closed in all cases.
	 */
	public final Vector restoreAlarms() {
		Vector vector = new Vector();
		AlarmInfoStorage storage = new AlarmInfoStorage(ApplicationState.getContext());
		Cursor cursor = storage.getMonitoredAlarmsCursor();
		try {
			MessageLog.log("Found " + cursor.getCount() + " alarms to be restored");
			if(cursor.getCount() > 0) {
				cursor.moveToFirst();
				Alarm alarm;
				do {
					alarm = storage.getAlarmFromCursor(cursor);
					if(alarm != null)
						vector.add(alarm);
				} while(cursor.moveToNext());
			}
		} catch (Exception e) {
			MessageLog.log("getAlarmsWithStatus:" + e.getMessage());
			MessageLog.log("" + e.getStackTrace());
		}
		finally {
			cursor.close();
		}
		// Replaces the shared vector that getFirstAlarm reads, then schedules the next check.
		alarms = vector;
		scheduleMonitorCheck();
		return vector;
	}
	
	/**
	 * Same steps as restoreAlarms, but storage is opened with the given context rather than the
	 * application context.
	 */
	public final Vector loadAlarms(Context context) {
		Vector vector = new Vector();
		AlarmInfoStorage storage = new AlarmInfoStorage(context);
		Cursor cursor = storage.getMonitoredAlarmsCursor();
		try {
			MessageLog.log("Found " + cursor.getCount() + " alarms to be restored");
			if(cursor.getCount() > 0) {
				cursor.moveToFirst();
				Alarm alarm;
				do {
					alarm = storage.getAlarmFromCursor(cursor);
					if(alarm != null)
						vector.add(alarm);
				} while(cursor.moveToNext());
			}
		} catch (Exception e) {
			MessageLog.log("getAlarmsWithStatus:" + e.getMessage());
			MessageLog.log("" + e.getStackTrace());
		}
		finally {
			cursor.close();
		}
		alarms = vector;
		scheduleMonitorCheck();
		return vector;
	}

	public Vector getCompletedAlarms() {
		Vector vector = null;
		AlarmInfoStorage storage = new AlarmInfoStorage(ApplicationState.getContext());
		// The cutoff is now minus the retention setting taken as seconds; e.g. 86400 removes
		// alarms registered more than a day ago.
		Date date = new Date(System.currentTimeMillis() - app.settings.timeToStoreFinishedVisits * 1000);
		try {
			storage.deleteAlarmsRegisteredBefore(date);
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Only rows whose status is Completed are read back.
		String status[] = { "Completed" };
		Cursor cursor = storage.getAlarmsByStatus(status);
		vector = new Vector();
		try {
			MessageLog.log("Found " + cursor.getCount() + " alarms to be restored");
			if(cursor.getCount() > 0) {
				cursor.moveToFirst();
				Alarm alarm;
				do {
					alarm = storage.getAlarmFromCursor(cursor);
					if(alarm != null)
						vector.add(alarm);
				} while(cursor.moveToNext());
			} 
		} catch(Exception e) {
			MessageLog.log("getAlarmsWithStatus:" + e.getMessage());
			MessageLog.log("" + e.getStackTrace());
		}	
		finally {
			cursor.close();
		}
		return vector;
	}

	private synchronized void scheduleMonitorCheck() {
		// Nothing is scheduled outside alarm mode, or when the reminder timeout in minutes is zero
		// or negative once converted to milliseconds.
		if(!app.settings.isAlarmMode() || app.settings.monitorReminderTimeout * 1000 * 60 <= 0)
			return;
		MessageLog.log("Alarm scheduleMonitorCheck");
		Intent intent = new Intent("com.sttcondigi.com.alarmMontior");
		// FLAG_CANCEL_CURRENT cancels any earlier pending broadcast, so only the latest scheduled
		// check fires.
		PendingIntent pendingintent = PendingIntent.getBroadcast(ApplicationState.getContext(), 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
		if(alarmManager == null)
			alarmManager = (AlarmManager)ApplicationState.getContext().getSystemService(Context.ALARM_SERVICE);
		// The delay is the timeout in minutes converted to milliseconds on the elapsed-real-time
		// clock, which wakes the device; e.g. 5 gives 300000 ms.
		alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + app.settings.monitorReminderTimeout * 1000 * 60, pendingintent);
	}

	/**
	 * It reschedules only when an alarm is present, so an empty list ends the reminder cycle until
	 * the next load or monitor call.
	 */
	public final synchronized void checkMonitoredAlarms() {
		if(app.isLoggedIn()) {
			MessageLog.log("Checking monitored alarms.");
			Alarm alarm = getFirstAlarm();
			if(alarm != null) {
				// Rings only when the alarm is not already ringing and the alarm screen is not visible.
				boolean flag = shouldStartMonitor();
				if(flag) {
					new HandlerPoster(this).start();
					AlarmRingController.playRing();
				}
				scheduleMonitorCheck();
			}
		}
	}

	private boolean shouldStartMonitor() {
		return !app.serverConnection.isRinging() && !AlarmActivity.visible;
	}

	/**
	 * Null when nothing has been loaded or the vector is empty.
	 */
	private Alarm getFirstAlarm() {
		Alarm result = null;
		if(alarms != null && alarms.size() != 0)
			result = (Alarm)alarms.firstElement();
		return result;
	}
}
