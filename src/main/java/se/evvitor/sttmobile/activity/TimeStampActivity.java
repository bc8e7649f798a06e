/*
 * Records the start and stop of a user's work shift in the default shared preferences and shows
 * the current status and elapsed time. On creation it compares the stored user with the logged-in
 * one. A different user clears the stored status; a started shift shows the time since its start;
 * a stopped shift whose start is under 12 hours old shows its length. Start, stop and close are
 * handled by separate click listeners, and static accessors expose the views, preferences and
 * store helpers to other classes.
 */
package se.evvitor.sttmobile.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import se.evvitor.sttmobile.R;

import unnamed.AppIcon;
import unnamed.CloseTimeStampClickListener;
import unnamed.WorkStartClickListener;
import unnamed.WorkStopClickListener;

public class TimeStampActivity extends SttMobileLockActivity {
    
    /**
     * The work status key holds startStatus or stopStatus, the two time keys hold epoch
     * milliseconds, and the user key holds the name of the user who wrote them.
     */
    private static String workStatusKey = "work_status";
    private final static String timeStartKey = "time_start";
    private final static String timeStopKey = "time_stop";
    private final static String userKey = "user";
    private static String startStatus = "start";
    private final static String stopStatus = "stop";
	
    private TextView statusText;
    private ImageView startButtonIcon;
    private ImageView stopButtonIcon;
    private TextView durationText;
    private Button resetButton;
    private SharedPreferences prefs;

    private Vibrator vibrator;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        this.setContentView(R.layout.timestamp_layout);

        vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        statusText = (TextView) findViewById(R.id.statusText);
        durationText = (TextView) findViewById(R.id.durationText);
        startButtonIcon = (ImageView) findViewById(R.id.startButton);
        stopButtonIcon = (ImageView) findViewById(R.id.stopButton);
        resetButton = (Button) findViewById(R.id.reset_button);        
        
        String user = prefs.getString(userKey, "");
        /**
         * Check if previous status is yours 
         */
        if(!user.equals(getApp().getUser().name)){
        	storeString(userKey, "", prefs);
        	storeString(workStatusKey, "", prefs);
			stopButtonIcon.setEnabled(false);
        }else{       	
        	String workStatus = prefs.getString(workStatusKey, "");
        	if(workStatus.equals(startStatus)){
        		// A missing start time reads as 0, the epoch.
        		Date startTime=new Date(prefs.getLong(timeStartKey, 0));
        		String startDate = formatDate(startTime);
        		// The start time is shown as hours and minutes, e.g. "14:30".
        		String currentTime = new SimpleDateFormat("HH:mm").format(startTime);
        		// Both the start and the current time are reduced to day, month, hour and minute
        		// with this pattern before subtracting, so seconds and the year are dropped and
        		// the difference is in whole minutes.
        		SimpleDateFormat sdf = new SimpleDateFormat("dd MMM HH:mm");
                Date startDate1;
				try {
					startDate1 = sdf.parse(startDate);
	                Calendar startDate2 = Calendar.getInstance();
	                startDate2.setTimeInMillis(startDate1.getTime());
	                String currentDate = AppIcon.currentDateTimeKey().trim();
	                Calendar currentDate2 = Calendar.getInstance();
	                currentDate2.setTimeInMillis(sdf.parse(currentDate).getTime());
	                // Example: a start of 05 Mar 08:15 and a current time of 06 Mar 10:45 give
	                // 95,400,000 ms, so mins = 1590 % 60 = 30, hours = 26 % 24 = 2 and days = 1,
	                // shown as 1 d 2 h 30 m.
	                long diff = currentDate2.getTimeInMillis() - startDate2.getTimeInMillis();
	                long mins = diff / 60000 % 60;
	                long hours = diff / 3600000 % 24;
	                long days = diff / (60 * 60 * 1000 * 24);
					statusText.setText(getString(R.string.status_label) + ": " + currentTime);
					// Larger units appear only when non-zero: days come with hours and minutes,
					// and hours come with minutes.
					if(days > 0){
						durationText.setText(getText(R.string.duration)+": (" + days + " d " + hours + " h " + mins + " m)");
					}else if(hours > 0){
						durationText.setText(getText(R.string.duration)+": (" + hours + " h " + mins + " m)");
					}else{
						durationText.setText(getText(R.string.duration)+": (" + mins + " m)");
					}
					durationText.setTextColor(getResources().getColor(R.color.ERROR));
					durationText.setVisibility(View.VISIBLE);
				} catch (ParseException e) {
					e.printStackTrace();
				}
				// These run even if parsing failed, so an ongoing shift always disables start and
				// enables stop.
				statusText.setVisibility(View.VISIBLE);
        		startButtonIcon.setEnabled(false);
        		stopButtonIcon.setEnabled(true);
            }else if(workStatus.equals(stopStatus)){   
        		Date startTime=new Date(prefs.getLong(timeStartKey, 0));
                Calendar startDate = Calendar.getInstance();
                startDate.setTimeInMillis(startTime.getTime());
                Calendar currentDate = Calendar.getInstance();
                long diff = currentDate.getTimeInMillis()- startDate.getTimeInMillis();
                // Whole hours since the stored start. A stopped shift whose start is 12 or more
                // hours old is forgotten instead of shown.
                long hours = diff / 3600000;                
                if(hours < 12.0){
                    String startTime2 = formatDate(startTime);
                    
                    Date startTime1=new Date(prefs.getLong(timeStopKey, 0));
                    String stopTime = formatDate(startTime1);
                    String startTime3 = new SimpleDateFormat("HH:mm").format(startTime1);
                    // The arguments are the stop time, the start time and the stop time as HH:mm.
                    // showDuration subtracts its second argument from its first, so the result is
                    // stop minus start.
                    showDuration(stopTime, startTime2, startTime3);
            		statusText.setVisibility(View.VISIBLE);
            		stopButtonIcon.setEnabled(false);
            		startButtonIcon.setEnabled(true);                    
            	}else{
            		storeString(userKey, "", prefs);
            		storeString(workStatusKey, "", prefs);
        			stopButtonIcon.setEnabled(false);
            	}
            }
        }
                
        startButtonIcon.setOnClickListener(new WorkStartClickListener(this));
        stopButtonIcon.setOnClickListener(new WorkStopClickListener(this));
        resetButton.setOnClickListener(new CloseTimeStampClickListener(this));

    }

    /**
     * commit writes synchronously, so the value is stored when the method returns.
     */
    private static void storeString(String storeKey, String storeValue, SharedPreferences prefs){
    	SharedPreferences.Editor ed = prefs.edit();
    	ed.putString(storeKey, storeValue);
    	ed.commit();
    }
    /**
     * Dates are stored as epoch milliseconds, the form onCreate reads back with getLong.
     */
    private static void storeDate(String storeKey, Date storeValue, SharedPreferences prefs){
    	SharedPreferences.Editor ed;
    	ed = prefs.edit();
    	ed.putLong(storeKey, storeValue.getTime());
    	ed.commit();
    }
    private void showDuration(String startDate, String stopDate, String workStatus){
    	SimpleDateFormat sdf;
        Date startDate1;
		try {
			sdf = new SimpleDateFormat("dd MMM HH:mm");
			startDate1 = sdf.parse(startDate);
	        Calendar startDate2 = Calendar.getInstance();
	        startDate2.setTimeInMillis(startDate1.getTime());
	        Calendar currentDate2 = Calendar.getInstance();
	        currentDate2.setTimeInMillis(sdf.parse(stopDate).getTime());
	        // First argument minus second. If the first is earlier, no unit is positive and the
	        // text shows negative minutes.
	        long diff = startDate2.getTimeInMillis() - currentDate2.getTimeInMillis();
	        long mins = diff / 60000 % 60;
	        long hours = diff / 3600000 % 24;
	        long days = diff / (60 * 60 * 1000 * 24);
			// The label shows the third argument, which onCreate passes as the stop time in HH:mm.
			statusText.setText(getString(R.string.previous_status_label) + ": " + workStatus);
			if(days > 0){
				durationText.setText(getText(R.string.duration)+": (" + days + " d " + hours + " h " + mins + " m)");
			}else if(hours > 0){
				durationText.setText(getText(R.string.duration)+": (" + hours + " h " + mins + " m)");
			}else{
				durationText.setText(getText(R.string.duration)+": (" + mins + " m)");
			}
			// This color differs from the ERROR color used for an ongoing shift in onCreate.
			durationText.setTextColor(getResources().getColor(R.color.RIGHT_MENU));
			durationText.setVisibility(View.VISIBLE);
		} catch (ParseException e) {
			e.printStackTrace();
		}
    }
    
    /**
     * Uses the same pattern as the parsing in onCreate and showDuration, so they can parse its
     * output back.
     */
    public static String formatDate(Date date) {
        SimpleDateFormat df = new SimpleDateFormat("dd MMM HH:mm");
        return df.format(date);
    }

	/**
	 * These static accessors expose private views, preferences, the vibrator and the store helpers
	 * to classes that hold only the activity.
	 */
	public static TextView getStatusText(TimeStampActivity timeStampActivity) {
		return timeStampActivity.statusText;
	}

	public static void storeString(TimeStampActivity timeStampActivity,String storeKey, String storeValue,
			SharedPreferences prefs) {
		TimeStampActivity.storeString(storeKey, storeValue, prefs);
		
	}

	public static void showDuration(TimeStampActivity timeStampActivity,String startDate, String stopDate,
			String workStatus) {
		timeStampActivity.showDuration(startDate, stopDate, workStatus);
		
	}

	public static void storeDate (TimeStampActivity timeStampActivity,
			String storeKey, Date storeValue, SharedPreferences prefs) {
		TimeStampActivity.storeDate(storeKey, storeValue, prefs);
	}

	public static Vibrator getVibrator(TimeStampActivity timeStampActivity) {
		return timeStampActivity.vibrator;
	}

	public static SharedPreferences getPrefs(TimeStampActivity timeStampActivity) {
		return timeStampActivity.prefs;
	}

	public static ImageView getStartButton(TimeStampActivity timeStampActivity) {
		return timeStampActivity.startButtonIcon;
	}
	public static ImageView getStopButton(TimeStampActivity timeStampActivity) {
		return timeStampActivity.stopButtonIcon;
	}
	public static TextView getDurationText(TimeStampActivity timeStampActivity) {
		return timeStampActivity.durationText;
	}

}
