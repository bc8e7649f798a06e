/*
 * Playback task bound to the relay controller. On start it posts a switch to the record state onto
 * the UI thread. On stop it shows the play button again. On finish it shows the progress bar and
 * plays the relay's code.
 */
package unnamed;

import android.app.Activity;
import android.widget.ImageButton;

import se.evvitor.sttmobile.activity.VisitActivity;

final class RecordingTask extends RecordingTaskBase
{

    final RelayPlaybackController owner;
    private VisitActivity activity;

    RecordingTask(RelayPlaybackController controller, SessionManager app, Activity activity, ImageButton playButton, VisitActivity visitActivity)
    {
        super(app, activity, playButton);
        owner = controller;
        this.activity = visitActivity;
    }

    @Override
    protected final void onStart()
    {
        activity.runOnUiThread(new ShowRecordingState(this));
    }

    @Override
    protected final void onStop()
    {
        owner.setProgressVisible(false);
    }

    @Override
    protected final void onFinish()
    {
        owner.setProgressVisible(true);
        startPlayback(owner.relay.code);
    }
}
