/*
 * Click handler that stops work on the time stamp screen. It vibrates with a pattern, saves the
 * user, a stop status and a rounded stop date in preferences, then enables start and disables
 * stop. It shows the duration from the stored start time to now and queues a WORK_STOP
 * registration message carrying both times.
 */
package unnamed;

import android.content.SharedPreferences;
import android.view.View;

import java.text.SimpleDateFormat;
import java.util.Date;

import se.evvitor.sttmobile.R;
import se.evvitor.sttmobile.activity.TimeStampActivity;
import se.evvitor.sttmobile.data.LockInfo;
import se.evvitor.sttmobile.data.RegistrationMessage;

public final class WorkStopClickListener implements View.OnClickListener {

	private TimeStampActivity activity;

	public WorkStopClickListener(final TimeStampActivity timeStampActivity) {
		this.activity = timeStampActivity;
	}

	@Override
	public final void onClick(View view) {
		String str = AppIcon.currentHourMinute();
		// A repeat index of -1 plays the vibration pattern once instead of looping.
		TimeStampActivity.getVibrator(activity).vibrate(LockInfo.VIBRATE_PATTERN, -1);
		String user = activity.getApp().getUser().name;
		SharedPreferences prefs = TimeStampActivity.getPrefs(activity);
		TimeStampActivity.storeString(activity, "user", user, prefs);
		SharedPreferences stringStorage = TimeStampActivity.getPrefs(activity);
		TimeStampActivity.storeString(activity, "work_status", "stop",
				stringStorage);
		// The same rounded date is stored as time_stop and sent as the message stop time, so the
		// two always agree.
		Date now = AppIcon.currentDateRounded();
		SharedPreferences storage = TimeStampActivity.getPrefs(activity);
		TimeStampActivity.storeDate(activity, "time_stop", now, storage);
		TimeStampActivity.getStatusText(activity).setVisibility(View.VISIBLE);
		TimeStampActivity.getStopButton(activity).setEnabled(false);
		TimeStampActivity.getStartButton(activity).setEnabled(true);
		// The start time comes back from what the start handler stored. With no stored start it
		// defaults to 0, the epoch, and both the duration and the message start are then measured
		// from there.
		long startTime = TimeStampActivity.getPrefs(activity).getLong("time_start", 0);
		String formattedCurrentTime = TimeStampActivity.formatDate(now);
		String formattedStartTime = TimeStampActivity.formatDate(new Date(startTime));
		// The screen receives the formatted stop time, the formatted start time and the unrounded
		// current hour and minute to show the duration.
		TimeStampActivity.showDuration(activity, formattedCurrentTime, formattedStartTime, str);
		// Queueing exceptions are only printed, and by this point the preferences and buttons are
		// already updated.
		try
		{
			SimpleDateFormat dateFormat = new SimpleDateFormat("dd MMM HH:mm");
			Date start = new Date(startTime);
			RegistrationMessage regMessage = new RegistrationMessage();
			Date stopDate = now;
			regMessage.eventType = "WORK_STOP";
			// The start date is rebuilt from the stored long, so a start recorded in an earlier
			// session still gives the right start time.
			regMessage.visitStartTime = start;
			regMessage.visitStopTime = stopDate;
			regMessage.teamID = activity.getApp().getUser().teamId;
			regMessage.personellID = activity.getApp().getUser().personnelId;

			RegistrationScheduler tm = activity.getApp().getTeamManager();
			tm.queueMessage(regMessage);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
