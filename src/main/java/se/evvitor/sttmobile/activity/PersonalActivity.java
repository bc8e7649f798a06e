/*
 * Shows the personnel activity held in the application's currentVisit and lets the user start and
 * stop it with one toggle button. The button's tag mirrors its label, 0 for start and 1 for stop,
 * and the static helpers let the click listener classes reach the private state changes. Starting
 * saves the visit and queues an ACT_START message. Stopping saves it as finished, removes it from
 * the planned activities, queues ACT_STOP and closes the screen.
 */
package se.evvitor.sttmobile.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import se.evvitor.sttmobile.R;
import se.evvitor.sttmobile.data.PersonnelActivity;
import se.evvitor.sttmobile.data.RegistrationMessage;
import se.evvitor.sttmobile.visit.Visit;

import unnamed.AppIcon;
import unnamed.MessageLog;
import unnamed.PersonalCancelClickListener;
import unnamed.PersonalToggleClickListener;
import unnamed.SessionManager;

/**
 * Shows the current personnel activity and lets the user start and stop it.
 */
public class PersonalActivity extends SttMobileLockActivity{

    /**
     * Taken from getApp().currentVisit in onCreate; every method below assumes it is non-null.
     */
    private Visit visit;
    
    private View detailsView;
    private Button actionButton;
    private TextView statusText;
    private Button finishButton;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
    	super.onCreate(savedInstanceState);
        setContentView(R.layout.personal);
        
        // The visit is handed over to this activity through the application.
        visit = getApp().currentVisit;
        if(visit == null)
        {
            // With no current visit the screen closes before any view is wired up.
            finish();
        }
        else
        {
            actionButton = (Button)findViewById(R.id.action_button);
            // Tag 0 goes with the start label. Only status 1 switches the button to stop with tag
            // 1; any other status keeps tag 0 and the layout's own text.
            actionButton.setTag(0);
            if (visit.status == 0)
            {
            	actionButton.setText(R.string.start);
            }
            else if (visit.status == 1)
            {
            	applyStatus(visit.status);
            }
            
            if(!TextUtils.isEmpty(visit.getName()))
            {
                ((TextView)findViewById(R.id.name)).setText(visit.getName());
            }
            if(!TextUtils.isEmpty(visit.description))
            {
                ((TextView)findViewById(R.id.description)).setText(visit.description);
            }
            statusText = (TextView)findViewById(R.id.status_text);
            findViewById(R.id.details_view);

            StringBuilder statusBuilder = new StringBuilder();
            if (visit.isPlanned())
            {
            	// A planned visit without olddate takes startTime, which gives calculateTime a
            	// reference point once the visit has started.
            	if(visit.olddate == null && visit.startTime != null)
            	{
            		visit.olddate = visit.startTime;
            	}
            	
            	// The elapsed-time text is left out while SessionManager.loginRetryPending is set.
            	if(visit.olddate != null && !SessionManager.loginRetryPending)
            	{
	                statusBuilder.append(visit.calculateTime(visit.olddate)).append(' ');
            	}

                if (visit.status == 1 && visit.startTime != null)
                {
                	statusBuilder.append("\n").append(getString(R.string.visit_start_date)).append(": ").append(AppIcon.formatShortTime(visit.startTime));
                }
            }
            
            statusText.setText(statusBuilder.toString());
            finishButton = (Button)findViewById(R.id.finish_button);

            finishButton.setOnClickListener(new PersonalCancelClickListener(this));

            actionButton.setOnClickListener(new PersonalToggleClickListener(this));
        }
    }

    /**
     * Static accessors, so listener classes that hold only the activity can reach the button and
     * the private methods.
     */
    public static Button getActionButton(PersonalActivity activity)
    {
        return activity.actionButton;
    }

    public static void applyStartedState(PersonalActivity activity, int status)
    {
        activity.applyStatus(status);
    }

    public static void startVisit(PersonalActivity activity)
    {
        activity.startVisit();
    }

    public static void endVisit(PersonalActivity activity)
    {
        activity.endVisit();
    }

    private void applyStatus(int status)
    {
        if(status == 1)
        {
            actionButton.setText(R.string.stop);
            actionButton.setTag(1);
        }
    }

    private void startVisit()
    {
        visit.autoStart = false;
        visit.startTime = AppIcon.now();
        visit.started = true;
        visit.status = 1;

        // The text from before the start line is kept so the catch below can put it back if saving
        // fails.
        final String existingText = statusText.getText().toString();
        final String prefix = getString(R.string.visit_start_date);
        final String timeText = AppIcon.formatShortTime(visit.startTime);
        statusText.setText(existingText + "\n" + prefix + ": " + timeText);
        // submitActivity runs outside the try; only saveVisit and the message code are inside it.
        getApp().visitController.submitActivity((PersonnelActivity)visit);
        try
        {
            MessageLog.log("Start visit " + visit.status);
            getApp().visitController.saveVisit(visit);
            // Nested inside the save: if saveVisit throws, the ACT_START message is not sent, and
            // the outer catch logs the error and puts the visit back to not started.
            try
            {
                RegistrationMessage rm = new RegistrationMessage();
                rm.eventType = "ACT_START";
                rm.visitStartTime = visit.startTime;
                rm.teamID = getApp().getUser().teamId;
                rm.personellID = getApp().getUser().personnelId;
                rm.visitId = visit.serverId;
                rm.instanceId = visit.instanceID;
                getApp().getTeamManager().queueMessage(rm);
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
            }
        }
        catch (Exception e)
        {
            MessageLog.log("Start visit failed: " + e);
            e.printStackTrace();
            // The rollback sets status to 0 and started to false, and returns the text and the
            // button (tag 0) to their start state.
            visit.started = false;
            visit.status = 0;
            statusText.setText(existingText);
            actionButton.setText(R.string.start);
            actionButton.setTag(0);
        }
    }

    private void endVisit()
    {
        visit.endTime = AppIcon.now();
        visit.started = false;
        MessageLog.log("report end visit");
        visit.status = 3;
        // Saved as finished with status 3 before currentVisit is cleared. Removal from the planned
        // list may throw; that is ignored, so the stop message is still queued.
        getApp().visitController.saveFinishedVisit(visit);
        getApp().currentVisit = null;

        try
        {
            getApp().visitController.removeFromPlannedActivities((PersonnelActivity)visit);
        }
        catch (Exception e)
        {
           // ignored
        }

        try
        {
            // ACT_STOP carries both the start and stop times; a failure while queueing is printed,
            // and the screen closes anyway.
            RegistrationMessage rm = new RegistrationMessage();
            rm.eventType = "ACT_STOP";
            rm.visitStartTime = visit.startTime;
            rm.visitStopTime = visit.endTime;
            rm.teamID = getApp().getUser().teamId;
            rm.personellID = getApp().getUser().personnelId;
            rm.visitId = visit.serverId;
            rm.instanceId = visit.instanceID;
            getApp().getTeamManager().queueMessage(rm);
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }

        finish();
    }

    private void updateStatusText()
    {
        // Rebuilds the same status text as onCreate from the visit's current fields.
        StringBuilder statusBuilder = new StringBuilder();
        if (visit.isPlanned())
        {
        	if(visit.olddate == null && visit.startTime != null)
        	{
        		visit.olddate = visit.startTime;
        	}
        	
        	if(visit.olddate != null && !SessionManager.loginRetryPending)
        	{
                statusBuilder.append(visit.calculateTime(visit.olddate)).append(' ');
        	}

            if (visit.status == 1 && visit.startTime != null)
            {
            	statusBuilder.append("\n").append(getString(R.string.visit_start_date)).append(": ").append(AppIcon.formatShortTime(visit.startTime));
            }
        }
        statusText.setText(statusBuilder.toString());
    }

    @Override
    // This is to avoid ruining the visit when pressing back button
    public void onBackPressed()
    {
        // With currentVisit cleared, the next PersonalActivity finishes at once unless another
        // screen sets it again.
        getApp().currentVisit = null;
        super.onBackPressed();
    }
}
