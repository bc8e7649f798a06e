/*
 * Click handler that starts work on the time stamp screen. It shows the current time in the status
 * text, vibrates, and saves the user, a start status and a rounded start date in preferences. It
 * swaps which of the start and stop buttons is enabled, hides the duration text, and queues a
 * WORK_START registration message with the user's team and personnel ids.
 */
package unnamed;

import android.content.SharedPreferences;
import android.view.View;

import java.util.Date;

import se.evvitor.sttmobile.R;
import se.evvitor.sttmobile.activity.TimeStampActivity;
import se.evvitor.sttmobile.data.RegistrationMessage;

public final class WorkStartClickListener implements View.OnClickListener {

	private TimeStampActivity activity;

	public WorkStartClickListener(final TimeStampActivity timeStampActivity) {
		this.activity = timeStampActivity;
	}

	@Override
	public final void onClick(View view) {
		// The status text shows the unrounded hour and minute, while the stored start date and the
		// message use the rounded date taken below.
		String time = AppIcon.currentHourMinute();
		TimeStampActivity.getStatusText(activity).setText(
				activity.getString(R.string.current_work_timestamp_status)
						+ ": " + time);
		TimeStampActivity.getVibrator(activity).vibrate(600L);
		String user = activity.getApp().getUser().name;
		SharedPreferences prefs = TimeStampActivity.getPrefs(activity);
		TimeStampActivity.storeString(activity, "user", user, prefs);
		SharedPreferences stringStorage = TimeStampActivity.getPrefs(activity);
		TimeStampActivity.storeString(activity, "work_status", "start",
				stringStorage);
		Date startDate = AppIcon.currentDateRounded();
		SharedPreferences storage = TimeStampActivity.getPrefs(activity);
		// The stop handler later reads time_start back as a long to work out the duration and the
		// message start time.
		TimeStampActivity.storeDate(activity, "time_start", startDate, storage);
		TimeStampActivity.getStatusText(activity).setVisibility(View.VISIBLE);
		// Disabling start and enabling stop keeps a second start from being recorded before a
		// stop.
		TimeStampActivity.getStartButton(activity).setEnabled(false);
		TimeStampActivity.getStopButton(activity).setEnabled(true);
		TimeStampActivity.getDurationText(activity).setVisibility(View.INVISIBLE);
		// Queueing comes after the screen and preferences are updated and its exceptions are only
		// printed, so the local start stays recorded even when nothing is queued.
		try
		{
			RegistrationMessage regMessage = new RegistrationMessage();
			regMessage.eventType = "WORK_START";
			regMessage.visitStartTime = startDate;
			regMessage.teamID = activity.getApp().getUser().teamId;
			regMessage.personellID = activity.getApp().getUser().personnelId;

			RegistrationScheduler tm = activity.getApp().getTeamManager();
			tm.queueMessage(regMessage);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
