package se.evvitor.sttmobile.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import se.evvitor.sttmobile.R;

import unnamed.MailSendThread;

/**
 * Support mail: the user writes a reason, then the log and the screenshot the caller saved to
 * <app files folder>/picture.jpg are mailed by MailSendThread, which closes this screen.
 */
public class MailActivity extends SttMobileActivity {

    private EditText reasonField;

    public static EditText getReasonField(MailActivity activity) {
        return activity.reasonField;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mail);
        reasonField = (EditText) findViewById(R.id.mail_reason);
        Button sendButton = (Button) findViewById(R.id.mail_send);
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ProgressDialog dialog = ProgressDialog.show(MailActivity.this, "", getText(R.string.please_wait), true);
                new MailSendThread(MailActivity.this, MailActivity.this, dialog).start();
            }
        });
    }
}
