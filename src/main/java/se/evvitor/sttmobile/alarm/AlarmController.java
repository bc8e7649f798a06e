/*
 * Receives new alarms and alarm status messages, keeps the alarm being handled, and rings an alert
 * for a number of seconds taken from the session settings. The player, the ring signal URI and the
 * ring duration are static, so all instances share one alert at a time. The ring signal is
 * persisted in a private file named RingSignal and read back on construction, and the alarm reason
 * list is fetched over the DM80 facade and cached in AlarmReasonListStorage. Completed alarms are
 * collected through an observer attached in onNewAlarm.
 */
package se.evvitor.sttmobile.alarm;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Vector;

import se.evvitor.sttmobile.ApplicationState;
import se.evvitor.sttmobile.R;
import se.evvitor.sttmobile.Session;
import se.evvitor.sttmobile.data.AlarmReasonList;
import se.evvitor.sttmobile.data.AlarmStatus;
import se.evvitor.sttmobile.data.AlarmStatusMessage;
import se.evvitor.sttmobile.dm80.ListRequest;
import se.evvitor.sttmobile.log.EventLog;
import unnamed.AlarmReasonListStorage;

public class AlarmController
		implements NewAlarmListener, AlarmStatusMessageListener {
	NewAlarmUi newAlarmUi;
	private Session session;	
	private Alarm currentAlarm;
	private Vector<String> reasonList;
	private AlarmReasonListStorage storage = null;
	/**
	 * Filled only by alarmObserver when an alarm's status becomes Completed.
	 */
	private Vector<Alarm> finishedAlarms;
	private AlarmMonitor alarmMonitor;
	private static MediaPlayer mp, mpSound;
	/**
	 * Ring duration in seconds; playAlarmAlert overwrites it from settings for every new alarm.
	 */
	private static int ALARM_RINGER_MAX_TIME = 10;
	/**
	 * Null means the bundled alarm sound is used.
	 */
	private static Uri ringSignal = null;
	AlarmReasonList alarmReasonList = new AlarmReasonList();
	private boolean isIncommingAlarm = false;
	private boolean isAlarmHandled = false;

	/**
	 * @return the isAlarmHandled
	 */
	public boolean isAlarmHandled() {
		return isAlarmHandled;
	}

	/**
	 * @param isAlarmHandled
	 *            the isAlarmHandled to set
	 */
	public void setAlarmHandled(boolean isAlarmHandled) {
		this.isAlarmHandled = isAlarmHandled;
	}

	public boolean isIncommingAlarm() {
		return isIncommingAlarm;
	}

	public void setIncommingAlarm(boolean isIncommingAlarm) {
		this.isIncommingAlarm = isIncommingAlarm;
	}

	public AlarmController(Session session, NewAlarmUi alarmUi) {
		this.session = session;
		alarmMonitor = new AlarmMonitor(session);

		newAlarmUi = alarmUi;

		finishedAlarms = new Vector<Alarm>();

		// Load the stored ring signal in the background
		new Thread(new Runnable() {
			@Override
			public void run() {
				ringSignal = getSignalURI();
			}
		}).start();
	}

	public AlarmMonitor getAlarmMonitor() {
		return alarmMonitor;
	}

	/**
	 * Storage is consulted only while the cached list is null or empty, and when storage returns
	 * nothing a new empty Vector is cached.
	 */
	public Vector<String> getReasonList() {
		if (reasonList == null || reasonList.size() == 0) {
			if (getStorage().loadData() != null) {
				EventLog.add("GET alarm reason list from file storage");
				reasonList = this.getStorage().loadData().reasonList;
			} else {
				reasonList = new Vector<String>();
			}
		}
		return reasonList;
	}

	public void deletAlarmReasonListFile() {
		getStorage().delete();
	}

	/**
	 * @param status
	 */
	public void setCurrentAlarmStatus(String status) {
		if (currentAlarm != null) {
			currentAlarm.setAlarmStatus(status);
		}
	}

	private AlarmReasonListStorage getStorage() {
		if (storage == null) {
			storage = new AlarmReasonListStorage();
		}
		return storage;
	}

	public void onAlarmStatusChanged(Alarm alarm, AlarmStatus previousStatus) {
	}

	public void setNewCurrentAlarmStatus(String status) {
		if (currentAlarm != null) {
			currentAlarm.setStatus(status);
		}
	}

	/**
	 * Reads the whole file written by storeRingSignal into a buffer sized by available() and
	 * parses it as a URI; a missing file or any read error is logged and gives null.
	 */
	public Uri getSignalURI() {
		Uri signal = null;
		try {
			FileInputStream mFileInputStream = ApplicationState.getContext()
					.openFileInput("RingSignal");
			InputStream in = null;
			try {
				in = new BufferedInputStream(mFileInputStream);
				byte[] b = new byte[in.available()];
				while (mFileInputStream.read(b) > 0) {
				}
				String st = new String(b);
				signal = Uri.parse(st);
			} finally {
				if (in != null) {
					in.close();
				}
			}

		} catch (Exception ex) {
			EventLog.add("exception2: " + ex);
		}
		if (signal != null)
			EventLog.add(signal.toString());
		return signal;
	}

	/**
	 * On a response the list replaces the cached one and is written to storage, so later calls
	 * find it even when the in-memory list is empty; a failure or timeout only logs and keeps the
	 * previous list.
	 */
	public void requestReasonList() {
		ListRequest request = new ListRequest("TESList",
				"Category", "ALARM_REASON") {

			@Override
			public void onResponse(Object data) {
				reasonList = (Vector<String>) data;
				EventLog.add("Got reasonlist.");
				alarmReasonList.reasonList = reasonList;
				getStorage().store(alarmReasonList);

			}

			@Override
			public void onFailureOrTimeout() {
				EventLog.add("Failed to get reasonlist.");
			}

			public String toString() {
				return "AlarmReasonListRequest";
			}

		};

		session.getDm80Facade().send(request);
	}

	private Alarm.AlarmObserver alarmObserver = new Alarm.AlarmObserver() {

		@Override
		public void alarmStatusChanged(Alarm alarm, String prevStatus) {
			if ("Completed".equals(alarm.status)) {
				finishedAlarms.addElement(alarm);
			}
		}
	};

	/**
	 * An alarm is dropped only when the secondary connection is up and the current alarm is
	 * Assigned or Accepted. Personnel falls back to the user name when the personnel id is empty.
	 * The UI is shown last, after the alarm is stored, observed and ringing.
	 */
	@Override
	public void onNewAlarm(Alarm alarm)
	{
		EventLog.add("Received alarm.");

		if (session.getDm80Facade().getSecondaryConnectionStatus()
				&& isHandlingIncomingAlarm()) {
			EventLog.add("Skipped alarm due to current ongoing alarm.");
			return;
		}

		// get current user information:
		String personnel = session.getPersonnelId();
		if (personnel.equals("")) {
			alarm.personnel = session.getUserName();
		} else {
			alarm.personnel = personnel;
		}
		// get login user name:
		alarm.mOperator = session.getUserName();
		currentAlarm = alarm;
		session.setActiveAlarm(alarm);
		currentAlarm.addAlarmObserver(this.alarmObserver);

		playAlarmAlert(currentAlarm.isVoiceAlarm());

		isIncommingAlarm = true;

		newAlarmUi.showNewAlarm( alarm);
	}

	/**
	 * Stops any earlier alert first, then loops the chosen sound. The timer thread waits the
	 * duration times 1000 ms (a setting of 10 gives 10000 ms) and stops the player only if mp
	 * still refers to the player it captured, so a newer alert started meanwhile keeps ringing.
	 */
	private synchronized void playAlarmAlert(boolean voice) {
		if (voice) {
			ALARM_RINGER_MAX_TIME = session.getSettings().NumberOfBeepVoiceAlarm;
		} else {
			ALARM_RINGER_MAX_TIME = session.getSettings().NumberOfBeepTechnicalAlarm;
		}

		stopAlarmAlert();
		if (ringSignal != null) {
			mp = MediaPlayer.create(ApplicationState.getContext(), ringSignal);
		} else {
			mp = MediaPlayer.create(ApplicationState.getContext(), R.raw.alarm);
		}
		mp.start();
		mp.setLooping(true);
		final MediaPlayer player = mp;
		new Thread(new Runnable() {
			@Override
			public synchronized void run() {
				try {
					if (mp != null) {
						wait(ALARM_RINGER_MAX_TIME * 1000);
						synchronized (AlarmController.class) {
							if (mp == player) {
								mp.stop();
								mp.release();
								mp = null;
							}
						}
					}
				} catch (InterruptedException e) {
					EventLog.addError("Alarm ringer error", e);
				} catch (Exception e) {
					EventLog.addError("Alarm ringer error", e);
				}
			}
		}).start();
	}

	/**
	 * Errors while stopping are ignored; setting mp to null also makes a pending timer thread
	 * leave the player alone.
	 */
	public static synchronized void stopAlarmAlert() {
		try {
			if (mp != null) {
				mp.stop();
				mp.release();
				mp = null;
			}
		} catch (Exception e) {

		}
	}

	public boolean isHandlingIncomingAlarm() {
		return currentAlarm != null
				&& ("Assigned".equals(currentAlarm.status) || "Accepted"
						.equals(currentAlarm.status));
	}

	/**
	 * Status is applied only when both alarm code and alarm number match the current alarm;
	 * otherwise it is logged and dropped.
	 */
	@Override
	public void onAlarmStatusMessage(AlarmStatusMessage alarmStatusMsg) {
		EventLog.add("Received alarm status: " + alarmStatusMsg.status);

		if (currentAlarm != null
				&& currentAlarm.alarmCode.equals(alarmStatusMsg.alarmCode)
				&& currentAlarm.alarmNr.equals(alarmStatusMsg.alarmNo)) {
			currentAlarm.setAlarmStatus(alarmStatusMsg.status);
		} else {
			EventLog.add(
					"AlarmCode and AlarmNo not same as current alarm. Ignoring status.");
		}
	}

	/**
	 * Overwrites the file with the URI text; if ringSignal is null or writing fails, nothing is
	 * stored and no error is reported.
	 */
	private static void storeRingSignal() {
		FileOutputStream fos;
		try {
			fos = ApplicationState.getContext().openFileOutput("RingSignal",
					Context.MODE_PRIVATE);
			fos.write(ringSignal.toString().getBytes());
			fos.flush();
			fos.close();
		} catch (Exception e) {
		}

	}

	/**
	 * The new signal is used right away in memory and persisted on a background thread.
	 */
	public static void setRingSignal(Uri signal) {
		ringSignal = signal;
		new Thread(new Runnable() {
			@Override
			public void run() {
				storeRingSignal();
			}
		}).start();
	}

	/**
	 * Plays the bundled alarm sound for about one second on its own player, leaving the alert
	 * player mp untouched.
	 */
	public static synchronized void playsound() {
		mpSound = MediaPlayer.create(ApplicationState.getContext(),
				R.raw.alarm);
		mpSound.start();
		mpSound.setLooping(true);
		new Thread(new Runnable() {

			@Override
			public synchronized void run() {
				try {
					if (mpSound != null) {
						wait(1000);
						mpSound.stop();
						mpSound.release();
						mpSound = null;
					}
				} catch (InterruptedException e) {
					EventLog.addError("ringer error: " + e, e);

				} catch (Exception e) {
					EventLog.addError(" ringer error: " + e, e);
				}
			}

		}).start();
	}
}
