/*
 * Receives incoming alarms and alarm status messages, tracks the current alarm and plays the ring
 * sound. An incoming alarm gets the user's identity, becomes the current alarm and gets a
 * completion listener. It then starts a looping ring, which a handler stops after the configured
 * number of seconds. The ring sound URI is loaded from and saved to a private file on background
 * threads, with a bundled resource used when none is loaded. The alarm reason list is requested
 * from the server or read from its file cache.
 */
package unnamed;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Vector;

import se.evvitor.sttmobile.ApplicationState;
import se.evvitor.sttmobile.R;
import se.evvitor.sttmobile.data.AlarmReasonList;
import se.evvitor.sttmobile.data.AlarmStatusMessage;

public final class AlarmRingController implements AlarmStatusMessageListener, StatusCallback {
	
	/**
	 * Player for the short monitor reminder ring, shared with the thread that stops it.
	 */
	static MediaPlayer alarmPlayer;
	public boolean ringing;
	public boolean active;
	public AlarmMonitor monitor;
	public Vector reasonList;
	Vector completedAlarms;
	private MediaPlayer player;
	/**
	 * Ring length in milliseconds, set again for each incoming alarm.
	 */
	private static int beepDuration = 10;
	private AlarmReasonListStorage alarmStorage;
	private Action notifier;
	static Uri ringUri = null;
	private static MediaPlayer fallbackPlayer;
	/**
	 * Prefix for bundled raw resources; a resource id is appended to form the fallback ring URI.
	 */
	private static String ringUriPrefix = String.format("android.resource://%s/", "se.evvitor.sttmobile");
	private Alarm currentAlarm;
	AlarmReasonList alarmReasons;
	private final Handler handler;
	private AlarmStatusListener statusListener;
	private SessionManager app;

	public AlarmRingController(SessionManager sessionManager, Action action) {
		alarmStorage = null;
		alarmReasons = new AlarmReasonList();
		ringing = false;
		active = false;
		statusListener = new AlarmCompletedListener(this);
		app = sessionManager;
		monitor = new AlarmMonitor(sessionManager);
		notifier = action;
		completedAlarms = new Vector();
		handler = new Handler();
		(new Thread(new RingUriLoader(this))).start();
	}

	public final boolean isActive() {
		return active;
	}

	public final void setActive(boolean flag) {
		active = flag;
	}

	public final boolean isRinging() {
		return ringing;
	}

	public final void setRinging(boolean flag) {
		ringing = false;
	}

	public final AlarmMonitor getMonitor() {
		return monitor;
	}

	public final Vector getReasonList() {
		// The file cache is used only when the in-memory list is null or empty; with no file an
		// empty list is kept, so later calls check the file again.
		if(reasonList == null || reasonList.size() == 0) {
			if(getStorage().load() != null) {
				MessageLog.log("GET alarm reason list from file storage");
				reasonList = getStorage().load().reasonList;
			} else {
				reasonList = new Vector();
			}
		}
		return reasonList;
	}

	public final void stopRingingMonitor() {
		getStorage().deleteFile();
	}

	private void updateAlarmStatus(String s) {
		if(currentAlarm != null)
			currentAlarm.setStatus(s);
	}

	public AlarmReasonListStorage getStorage() {
		// Created on first use.
		if(alarmStorage == null) {
			alarmStorage = new AlarmReasonListStorage();
		}
		return alarmStorage;
	}

	/**
	 * Sets the status field directly, so unlike updateAlarmStatus no listeners are notified.
	 */
	public final void setAlarmStatus(String s) {
		if(currentAlarm != null)
			currentAlarm.status = s;
	}

	public static Uri loadRingUri() {
		Uri result = null;
		// The file's bytes are parsed as the URI; any failure, including a missing file, is logged
		// and leaves the result null.
		try {
			FileInputStream fin = ApplicationState.getContext().openFileInput("RingSignal");
			BufferedInputStream buf = null;
			try {
				buf = new BufferedInputStream(fin);
				byte[] byteArray = new byte[buf.available()];
				while(fin.read(byteArray) > 0) { 
				
				}
				result = Uri.parse(new String(byteArray));
			} finally {
				if (buf != null) {
	                buf.close();
	            }
			}
		} catch (Exception e) {
			MessageLog.log("exception2: " + e);
		}
		if(result != null)
			MessageLog.log(result.toString());
		return result;
	}

	public final void requestReasonList() {
		SessionManager.getDm80Client().sendMessage(new AlarmReasonListRequest(this, "TESList", "Category", "ALARM_REASON"));
	}

	@Override
	public final void onStatus(Alarm alarm) {
		MessageLog.log("Received alarm.");
		// With the secondary connection enabled, a new alarm is dropped while the current one is
		// Assigned or Accepted.
		if(SessionManager.getDm80Client().isSecondaryEnabled() && hasOngoingAlarm()) {
			
			MessageLog.log("Skipped alarm due to current ongoing alarm.");
		    return;
		}
		
		String name = app.getUser().personnelId;
		// An empty personnel id falls back to the user's name; a null one throws.
		if(name.equals("")) {
			alarm.personnelId = app.getUser().name;
		} else {
			alarm.personnelId = name;
		}
		alarm.operator = app.getUser().name;
		// The alarm is also published as the session's visit request before ringing starts.
		currentAlarm = alarm;
		app.visitRequest = alarm;
		currentAlarm.addListener(statusListener);
		startRinging(currentAlarm.voiceAlarm);
		ringing = true;
		notifier.triggerAlarm();
	}

	private synchronized void startRinging(boolean flag) {
		if(flag) {
			// The setting counts seconds and is converted to milliseconds; e.g. 15 gives 15000.
			beepDuration = app.settings.NumberOfBeepVoiceAlarm * 1000;
		} else {
			beepDuration = app.settings.NumberOfBeepTechnicalAlarm * 1000;
		}
		// Uses the saved ring URI once the loader thread has set it, otherwise the bundled alarm
		// resource.
		if(ringUri != null)
			startPlayback(ringUri, beepDuration);
		else
			startPlayback(Uri.parse((new StringBuilder()).append(ringUriPrefix).append(R.raw.alarm).toString()), beepDuration);
	}

	public final void silence() {
		stopRinging();
	}

	private void startPlayback(Uri uri, int i) {
		// Only one player runs at a time, so a call while playing does nothing. Pending handler
		// callbacks are cleared so an earlier stop task cannot cut the new ring short.
		if(player == null) {
			handler.removeCallbacksAndMessages(null);
			try {
				player = new MediaPlayer();
				player.setDataSource(ApplicationState.getContext(), uri);
				player.setAudioStreamType(AudioManager.STREAM_MUSIC);
				player.prepare();
				player.setLooping(true);
				player.start();
				// Looping playback continues until this delayed task calls stopRinging.
				handler.postDelayed(new StopRingRunnable(this), i);
			} catch (IOException e) {
				MessageLog.log("Failed preparing alarm mediaplayer");
				// When preparing fails, the player is released and cleared so the next alarm can
				// try again.
				player.release();
				player = null;
			}
		}
	}

	public void stopRinging() {
		// Returns at once when no player exists; otherwise stops, releases and clears it.
		if(player == null) return;
		else {
			player.stop();
			player.release();
			player = null;
			return;
		}
	}

	public final boolean hasOngoingAlarm() {
		return currentAlarm != null && ("Assigned".equals(currentAlarm.status) || "Accepted".equals(currentAlarm.status));
	}

	@Override
	public final void onAlarmStatus(AlarmStatusMessage alarm) {
		MessageLog.log("Received alarm status: " + alarm.status);
		// A status applies only when both the alarm code and the number match the current alarm;
		// otherwise it is logged and ignored.
		if(currentAlarm == null || !currentAlarm.alarmCode.equals(alarm.alarmCode) || !currentAlarm.alarmNr.equals(alarm.alarmNo)) {
			MessageLog.log("AlarmCode and AlarmNo not same as current alarm. Ignoring status.");
		}
		else
		{
			currentAlarm.setStatus(alarm.status);
		}
	}

	public static void setRingUri(Uri uri) {
		// The URI is set in memory at once and written to the file on a separate thread.
		ringUri = uri;
		(new Thread(new SaveRingUriRunnable())).start();
	}

	static void saveRingUri() {
		try {
			// MODE_PRIVATE overwrites the file with the URI text; failures are silently ignored.
			FileOutputStream fout = ApplicationState.getContext().openFileOutput("RingSignal", Context.MODE_PRIVATE);
			fout.write(ringUri.toString().getBytes());
			fout.flush();
			fout.close();
		} catch (Exception e) {
			
		}
	}

	public static synchronized void playRing() {
		
		// Creates a new looping player for the reminder sound; a separate thread stops and
		// releases it after about one second.
		alarmPlayer = MediaPlayer.create(ApplicationState.getContext(), R.raw.con_alarm);
		alarmPlayer.start();
		alarmPlayer.setLooping(true);
		(new Thread(new RingerStopRunnable())).start();
	}

}
