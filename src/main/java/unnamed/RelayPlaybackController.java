/*
 * Drives the relay panel of the visit screen. It requests the latest relay for the current visit's
 * consumer and shows a loading, empty, playback or record state. The play button is wired to a
 * RecordingTask and the done button to a confirm listener. LatestRelayRequest and RelayAckRequest
 * feed results back by setting relay and calling showState on the UI thread; the package-private
 * fields exist for those helpers.
 */
package unnamed;

import se.evvitor.sttmobile.R;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;

import se.evvitor.sttmobile.activity.VisitActivity;
import se.evvitor.sttmobile.data.RegistrationMessage;

public final class RelayPlaybackController
{

    /**
     * State codes for showState; callers pass the literal numbers.
     */
    private static final int STATE_PLAYBACK = 1;
    private static final int STATE_EMPTY = 2;
    private static final int STATE_LOADING = 3;
    private static final int STATE_RECORD = 4;
    /**
     * Latest relay record, set by LatestRelayRequest; null until a response arrives.
     */
    EventRecord relay;
    SessionManager app;
    Activity activity;
    private final View emptyView;
    private final View loadingView;
    private final View playbackPanel;
    private final View recordPanel;
    private final View header;
    private final ImageButton playButton;
    private final ImageButton recordButton;
    private final ProgressBar progressBar;
    private RecordingTaskBase playbackTask;
    TextView timeText;

    public RelayPlaybackController(VisitActivity activity, View contentView)
    {
        app = activity.getApp();
        this.activity = activity;
        header = activity.findViewById(R.id.header_panel);
        loadingView = contentView.findViewById(R.id.loading_status);
        emptyView = contentView.findViewById(R.id.empty_status);
        playbackPanel = contentView.findViewById(R.id.playback_panel);
        recordPanel = contentView.findViewById(R.id.recording_panel);
        timeText = (TextView)playbackPanel.findViewById(R.id.recording_time);
        progressBar = (ProgressBar)playbackPanel.findViewById(R.id.recording_progress);
        playButton = (ImageButton)playbackPanel.findViewById(R.id.recording_play_button);
        // The activity is passed both as a plain Activity and as the VisitActivity used to post
        // onto the UI thread.
        playbackTask = new RecordingTask(this, activity.getApp(), activity, playButton, activity);
        playButton.setOnClickListener(playbackTask);
        recordButton = (ImageButton)recordPanel.findViewById(R.id.recording_done_button);
        recordButton.setOnClickListener(new RelayHeardConfirmClickListener(this));
        // Starts with the play button shown and the progress bar hidden.
        setProgressVisible(false);
    }

    public final void loadLatest()
    {
        // Loading is shown first. Without a visit or consumer the panel goes straight to empty;
        // otherwise the empty or playback state follows when the response arrives.
        showState(3);
        if (app.currentVisit == null || app.currentVisit.consumer == null)
        {
            showState(2);
            return;
        } else
        {
            DualConnectionManager client = SessionManager.getDm80Client();
            client.sendMessage(new LatestRelayRequest(this, "LatestRelay", "PersonID", app.currentVisit.consumer.serverId));
            return;
        }
    }

    private boolean hasRelay()
    {
        // A code above zero means a relay exists; a code of 0, for example, leads to the empty
        // state.
        return relay.code > 0;
    }

    private void showRelayInfo()
    {
        if(hasRelay())
        {
            SimpleDateFormat simpledateformat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            // The label is the relay type, then " - ", then its timestamp in yyyy-MM-dd HH:mm
            // form.
            timeText.setText((new StringBuilder()).append(relay.type).append(" - ").append(simpledateformat.format(relay.timestamp)).toString());
            showState(1);
        } else
        {
            showState(2);
        }
    }

    void showState(int state)
    {
        // All views are hidden first, so only the chosen state's views remain visible afterwards.
        loadingView.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);
        playbackPanel.setVisibility(View.GONE);
        recordPanel.setVisibility(View.GONE);
        header.setVisibility(View.GONE);
        switch(state)
        {
        default:
            break;

        case 3: // '\003'
            loadingView.setVisibility(View.VISIBLE);
            break;

        case 2: // '\002'
            emptyView.setVisibility(View.VISIBLE);
            break;

        // The record state fades the record panel in and falls through, so the playback panel and
        // header are shown too.
        case 4: // '\004'
        	Animation anim = AnimationUtils.loadAnimation(activity, R.anim.recording_fade_in);
        	recordPanel.startAnimation(anim);
        	recordPanel.setVisibility(View.VISIBLE);
        	
        case 1: // '\001'
            playbackPanel.setVisibility(View.VISIBLE);
            header.setVisibility(View.VISIBLE);
            break;
        }
    }

    void setProgressVisible(boolean visible)
    {
        // 8 is View.GONE and 0 is View.VISIBLE, so the play button and the progress bar always
        // swap visibility.
        playButton.setVisibility(visible ? 8 : 0);
        progressBar.setVisibility(visible ? 0 : 8);
    }

    private void showConfirmDialog()
    {
    	AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        // Yes sends the acknowledgement through AckClickListener; No just closes the dialog.
        builder.setMessage(R.string.recording_delete_confirm).setPositiveButton(R.string.yesNo_yes, new AckClickListener(this)).setNegativeButton(R.string.yesNo_no, null).show();
    }

    /**
     * Builds the same time-stamped CUSTOMER_RELAY_ACK message as AckClickListener and sends it
     * inside a RelayAckRequest.
     */
    private void acknowledge()
    {
        DualConnectionManager connectionManager = SessionManager.getDm80Client();
        RegistrationMessage registrationmessage = RelayMessages.createRelayMessage(app, "CUSTOMER_RELAY_ACK");
        registrationmessage.visitStartTime = new Date();
        connectionManager.sendMessage(new RelayAckRequest(this, registrationmessage));
    }
}
