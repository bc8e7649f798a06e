package se.evvitor.sttmobile.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;

import se.evvitor.sttmobile.R;
import unnamed.CompletionListener;
import unnamed.DialogClickListener;
import unnamed.DownloadTask;
import unnamed.ElapsedTimer;
import unnamed.FileNameUtils;
import unnamed.MessageHandler;
import unnamed.PlayClickListener;
import unnamed.PlaybackCancelClickListener;
import unnamed.PlaybackTimerTask;

public class AudioPlayBackActivity extends SttMobileActivity
{
    private static final int MESSAGE_TIMEOUT = 1;
    /** Id till audiofilen */
    private String downloadFileName;

    /** Mediaspelare **/
    private MediaPlayer mediaPlayer = null;

    /** Vilka parametrar som används för timer task */
    private ElapsedTimer params;

    /** Timer task */
    private PlaybackTimerTask playbackTimerTask = null;

    /** Variabler för FTP-nedladdning */
    private static String ftpHost = "host.example";
    private static String ftpUser = "user";
    private static String ftpPassword = "PASSWORD";

    /** Uppspelningsknappen */
    private Button playButton;

    /** Progress dialog som visas då filen laddas ner */
    private ProgressDialog progressDialog;

    /** Textvyn som innehåller tiden */
    private TextView timeView;

    /**
     * Starts true so that the first togglePlayback call starts playback rather than stopping it.
     */
    private boolean isPlaying = true;

    /** Filsökvägen som innehåller ljudklippet */
    private String filePath;

    // Entry points used by the listeners, the handler and the tasks
    public static void togglePlayback(AudioPlayBackActivity activity) {
        activity.togglePlayback();
    }

    public static TextView getTimeView(AudioPlayBackActivity activity) {
        return activity.timeView;
    }

    public static String getFtpHost() {
        return ftpHost;
    }

    public static String getFtpUser() {
        return ftpUser;
    }

    public static String getFtpPassword() {
        return ftpPassword;
    }

    public static String createFilePath(AudioPlayBackActivity activity) {
        activity.filePath = activity.buildFilePath();
        return activity.filePath;
    }

    /** Closes the download progress dialog; false if it was no longer showing. */
    public static boolean dismissProgress(AudioPlayBackActivity activity) {
        if (activity.progressDialog == null || !activity.progressDialog.isShowing()) {
            return false;
        }
        activity.progressDialog.dismiss();
        return true;
    }

    public static void showAlert(AudioPlayBackActivity activity, String message, boolean finish) {
        activity.showAlert(message, finish);
    }

    public static void deleteFile(AudioPlayBackActivity activity) {
        activity.deleteFile();
    }

    private void togglePlayback()
    {
        // The clock is reset to 00:00 on both start and stop.
        timeView.setText("00:00");

        // Om isPlaying är sant, börja spela upp och starta
        // timer tasket.
        //
        // Annars, stoppa uppspelningen och timer tasket.
        if (isPlaying)
        {
            playbackTimerTask = new PlaybackTimerTask(this);
            ElapsedTimer params = new ElapsedTimer();
            params = new ElapsedTimer();
            playbackTimerTask.execute(new ElapsedTimer[] { params });

            mediaPlayer = new MediaPlayer();
            try
            {
                mediaPlayer.setDataSource(filePath);
                mediaPlayer.prepare();
                mediaPlayer.start();
                mediaPlayer.setOnCompletionListener(new CompletionListener(this));
            }
            catch (IOException e)
            {
                stopTask();
                releasePlayer();
                showAlert(getString(R.string.unknown_error), false);
                return;
            }
        }
        else
        {
            stopTask();
            releasePlayer();
        }

        if (isPlaying)
        {
            playButton.setText("Stoppa uppspelning");
        }
        else
        {
            playButton.setText("Spela upp");
        }

        // The flag is flipped only after the button text is set, so true means the next call
        // starts playback and false means it stops.
        isPlaying = !isPlaying;
    }

    /**
     * Stoppar playbackTimerTasket och ändrar dess booleska värde
     * "playing" till false.
     */
    private void stopTask()
    {
        // The null check lets this be called twice or before anything has started; clearing the
        // field makes the next call a no-op.
        if (playbackTimerTask != null)
        {
            // The task's playing flag is cleared before cancel(true), which may interrupt the task
            // while it runs.
            PlaybackTimerTask.setPlaying(playbackTimerTask, false);
            playbackTimerTask.cancel(true);
            playbackTimerTask = null;
        }
    }

    /**
     * Frigör mediaplayer-objektet om det har startats.
     */
    private void releasePlayer()
    {
        // Clearing the field after release makes repeat calls harmless; every start creates a new
        // MediaPlayer.
        if (mediaPlayer != null)
        {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    /**
     * Kastar upp en alertruta som informerar användaren med det givna
     * meddelandet. Sätter upp en lyssnare på OK-knappen i alertrutan.
     * 
     * @param message  Meddelandet som ska visas
     * @param finish   Sant om aktiviteten ska avslutas
     */
    private void showAlert(String message, boolean finish)
    {
        // Kasta upp en alertruta med det givna meddelandet.
        // Sätt upp en lyssnare på OK-knappen i alertrutan.
        AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.setMessage(message);
        alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, getText(R.string.ok_button_text), new DialogClickListener(this, finish));
        alertDialog.show();
    }

    /**
     * Unlike togglePlayback, the caller picks start or stop, and neither isPlaying nor the button
     * text changes.
     */
    private void startOrStop(boolean start)
    {
        timeView.setText("00:00");

        // Starta tasket om startknappen trycktes
        // Annars, stoppa tasket.
        if (start)
        {
            playbackTimerTask = new PlaybackTimerTask(this);
            new ElapsedTimer();
            playbackTimerTask.execute(new ElapsedTimer[] { new ElapsedTimer() });

            mediaPlayer = new MediaPlayer();
            try
            {
                mediaPlayer.setDataSource(filePath);
                mediaPlayer.prepare();
                mediaPlayer.start();
                mediaPlayer.setOnCompletionListener(new CompletionListener(this));
            }
            catch (IOException e)
            {
            }
        }
        else
        {
            stopTask();
            releasePlayer();
        }
    }

    private void deleteFile()
    {
        // Does nothing while no path is set; the result of delete is not checked.
        if (filePath != null)
        {
            File file = new File(filePath);
            file.delete();
        }
    }

    /**
     * Starts only the player; no timer task is created, so the time text is not updated from here.
     */
    private void startPlayer()
    {
        mediaPlayer = new MediaPlayer();
        try
        {
            mediaPlayer.setDataSource(filePath);
            mediaPlayer.prepare();
            mediaPlayer.start();
            mediaPlayer.setOnCompletionListener(new CompletionListener(this));
        }
        catch (IOException e)
        {
        }
    }

    private void downloadMessage(String audioOid)
    {
        /*
         * Display an indeterminate progress indicator while the audio file is being downloaded
         */
        progressDialog = ProgressDialog.show(this, "", "Hämtar meddelandet ...", true);

        // Ladda ner filen i en egen tråd
        new Thread(new DownloadTask(this, audioOid)).start();
    }

    private String buildFilePath()
    {
        // The user name is appended without a separator before the timestamp name. For example,
        // the root "/mnt/sdcard" and the user "u1" give "/mnt/sdcard/u1" followed directly by the
        // timestamp file name.
        String filePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/";
        filePath = filePath + getApp().getUser().name;
        filePath = filePath + FileNameUtils.toFileName(FileNameUtils.createTimestamp());
        return filePath;
    }

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.audioplaybackview);

        playButton = (Button) findViewById(R.id.playButton);
        Button cancelButton = (Button) findViewById(R.id.cancelButton);
        timeView = (TextView) findViewById(R.id.timeText);

        // Hämta filnamnet som ska laddas ner
        downloadFileName = getIntent().getStringExtra("download_filename");

        // Ladda ner ljudfilen.
        //
        // Genom att klicka start/stop-knappen kan uppspelningen
        // starta om eller stoppas.
        downloadMessage(downloadFileName);

        // Lyssnare för "Cancel"-knappen.
        OnClickListener cancelButtonListener = new PlaybackCancelClickListener(this);

        playButton.setOnClickListener(new PlayClickListener(this));

        cancelButton.setOnClickListener(cancelButtonListener);
    }

    public final void sendDelayedMessage(String errorMessage)
    {
        // Posts MESSAGE_TIMEOUT to the handler after 30000 ms, which is 30 seconds.
        Message msg = handler.obtainMessage(MESSAGE_TIMEOUT);
        handler.sendMessageDelayed(msg, 30000);

        File tempFile = new File(errorMessage);
    }

    @Override
    public void onBackPressed()
    {
        // Stop the timer task and release the player before deleting the file the player was
        // reading.
        stopTask();
        releasePlayer();
        deleteFile();
        finish();

        super.onBackPressed();
    }

    @Override
    public void onDestroy()
    {
        stopTask();
        releasePlayer();
        super.onDestroy();
    }

    /** Handler som hanterar olika händelser i den här klassen */
    public MessageHandler handler = new MessageHandler(this);
}
