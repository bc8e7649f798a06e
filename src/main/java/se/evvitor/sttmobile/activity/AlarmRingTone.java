package se.evvitor.sttmobile.activity;

import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;

import se.evvitor.sttmobile.R;

import unnamed.AlarmRingController;
import unnamed.MessageLog;

/**
 * Lets the user choose the alarm ring signal in the system's sound picker. The choice is stored by
 * AlarmRingController, which plays it for the next alarm.
 */
public class AlarmRingTone extends SttMobileLockActivity {

    private static final int REQUEST_RING_SIGNAL = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            Intent intent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
            intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_ALARM | RingtoneManager.TYPE_RINGTONE);
            intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TITLE, getString(R.string.alarmRingTone));
            intent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_SILENT, false);
            intent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_DEFAULT, true);
            Uri current = AlarmRingController.loadRingUri();
            if (current != null) {
                intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, current);
            }
            startActivityForResult(intent, REQUEST_RING_SIGNAL);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_RING_SIGNAL) {
            if (resultCode == RESULT_OK && data != null) {
                Uri uri = (Uri) data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
                if (uri != null) {
                    MessageLog.log("Alarm ring signal: " + uri);
                    AlarmRingController.setRingUri(uri);
                }
            }
            finish();
        }
    }
}
